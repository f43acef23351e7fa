/*
 * Initializes the OneSignal push SDK with its app ID, and the Mobile Ads SDK, once when the app
 * process starts.
 */
package com.eldemex.kizsesisakasipro;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        MobileAds.initialize(this);

    }
}
