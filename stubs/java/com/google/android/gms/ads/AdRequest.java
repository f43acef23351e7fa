package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (not served here): an ad request that carries nothing. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
