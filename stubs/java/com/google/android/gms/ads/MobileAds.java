package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads (not served here): plain, initialises nothing. */
public class MobileAds {
    /**
     * Initialises nothing, unlike the real SDK.
     */
    public static void initialize(Context context) {
    }
}
