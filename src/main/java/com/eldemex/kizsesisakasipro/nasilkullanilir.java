package com.eldemex.kizsesisakasipro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * How-to screen opened by MainActivity.nasilkul: a banner and a short text on using the app's
 * screens.
 */
public class nasilkullanilir extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nasilkullanilir);

        // The banner is looked up only after setContentView; before it, findViewById gives null
        // and loadAd would throw.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }
}
