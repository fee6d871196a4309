/*
 * Stand-in for Google Mobile Ads' InterstitialAd: no registry here serves that library, and an ad
 * service is not rebuilt. It serves no ad: loadAd() loads nothing, so isLoaded() stays false.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
