/*
 * Hosts one VideoFragment1 page in the gallery container and keeps an interstitial ad ready for
 * showAdView. The ad starts loading in onCreate and is shown only if loading has finished by the
 * time showAdView is called.
 */
package com.BrinoVo.RECScreenRecorder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Video picker: VideoFragment1 lists the recordings and hands the chosen file's path back to the
 * caller.
 */
public class GalleryActivity extends AppCompatActivity {

    InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showAdView reads interstitial without a null check, so it must be assigned before any
        // page can call it.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        interstitial.loadAd(new AdRequest.Builder().build());
        setContentView(R.layout.activity_gallery);
        // After a recreation the fragment manager restores the page itself, so adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.gallery, VideoFragment1.newInstance("Gallery"))
                    .commit();
        }
    }

    public void showAdView() {
        // While the ad is still loading, nothing is shown and the request is simply dropped.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
