/*
 * Shows a full-screen splash image while an interstitial ad loads. After a fixed delay it opens
 * Main2Activity, finishes itself and shows the ad if the ad loaded in time.
 */
package com.BrinoVo.RECScreenRecorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;

public class SplashPage extends AppCompatActivity {

    /**
     * Delay in milliseconds before Main2Activity opens.
     */
    private static final int WAIT_TIME = 3000;
    ImageView image;
    boolean check = true;
    private InterstitialAd interstitial;
    private Timer waitTimer;
    private Handler handler;
    private boolean interstitialCanceled = false;

    Boolean yourLocked=false;

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The image is built in code and used as the whole content view, stretched with FIT_XY.
        image = new ImageView(this);
        image.setImageResource(R.drawable.splash);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(image);

        interstitial = new InterstitialAd(this);

        // The ad unit ID comes from string resources.
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));

        //Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial.loadAd(adRequest);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                startMainActivity();

            }
        }, WAIT_TIME);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dropping all pending callbacks stops the delayed startMainActivity if the splash is
        // destroyed before 3 seconds pass.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startMainActivity() {
        Intent mainActivity = new Intent(this, Main2Activity.class);
        // Main2Activity is opened with the extra "Check" equal to 0.
        mainActivity.putExtra("Check", 0);
        startActivity(mainActivity);
        this.finish();

        // An ad still loading when the delay ends is not shown.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
