/*
 * Offers four age choices, and every choice leads to ResultActivity. When an interstitial ad has
 * finished loading it is shown first. onCreate loads a banner ad and an interstitial, then
 * attaches a close listener to the interstitial that opens ResultActivity. So navigation happens
 * either at once, when no ad is ready, or after the user dismisses the ad. The four click handlers
 * are identical, and none passes the chosen age on to the next screen.
 */
package com.belrilin.bloodpressure.scanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class AgeActivity extends AppCompatActivity {
    /**
     * Each onCreate fills this field with a fresh ad through InterstitialAdmob_Load.
     */
    public InterstitialAd interstitialAd;
    /**
     * These views are fields only so the listeners built in onCreate can reach them. The tapped
     * view's text is never read.
     */
    TextView  tv_18, tv_27, tv_30, tv_40;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        tv_18 = findViewById(R.id.txt_18);
        tv_27 = findViewById(R.id.txt_27);
        tv_30 = findViewById(R.id.txt_30);
        tv_40 = findViewById(R.id.txt_40);

        // getSupportActionBar is non-null here only because setSupportActionBar ran above with the
        // layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        NativeExpressAdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

// Load ads into Banner Ads
        adView.loadAd(adRequest);
        // This must run before setAdListener below, because it assigns a brand-new InterstitialAd
        // to the field. A listener set earlier would sit on the replaced object.
        InterstitialAdmob_Load();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Opening the result screen on close means a shown ad still ends on ResultActivity
                // rather than returning to this list.
                Intent in = new Intent(getApplicationContext(), ResultActivity.class);
                startActivity(in);
                super.onAdClosed();
            }
        });
        tv_18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLoaded stays false while the load is pending or after it failed. In that case
                // the tap goes straight to ResultActivity, so a tap always navigates.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent in = new Intent(getApplicationContext(), ResultActivity.class);
                    startActivity(in);
                }
            }
        });
        tv_27.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent in = new Intent(getApplicationContext(), ResultActivity.class);
                    startActivity(in);
                }
            }
        });
        tv_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent in = new Intent(getApplicationContext(), ResultActivity.class);
                    startActivity(in);
                }
            }
        });
        tv_40.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent in = new Intent(getApplicationContext(), ResultActivity.class);
                    startActivity(in);
                }
            }
        });
    }

    /**
     * Each call builds a new interstitial, sets its unit id from a string resource and starts an
     * asynchronous load. The previous object and its listener are dropped, so callers must attach
     * listeners after this returns.
     */
    public void InterstitialAdmob_Load() {

        interstitialAd = new InterstitialAd(this);

        // set the ad unit ID
        interstitialAd.setAdUnitId(getResources().getString(R.string.intercitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load ads into Interstitial Ads
        interstitialAd.loadAd(adRequest);

    }
}
