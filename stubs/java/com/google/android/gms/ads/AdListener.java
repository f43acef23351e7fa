package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (not served here): ad events; no ad is ever shown or closed. */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
