/*
 * Stand-in for Google Mobile Ads' AdRequest: no registry here serves that library, and an ad
 * service is not rebuilt. It carries nothing; InterstitialAd of this folder loads no ad with it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
