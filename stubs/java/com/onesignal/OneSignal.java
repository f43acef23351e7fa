package com.onesignal;

import android.content.Context;

/** Stand-in for OneSignal push (not served here): plain, registers for nothing. */
public class OneSignal {
    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }
}
