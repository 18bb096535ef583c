// Stand-in for Google Mobile Ads' interstitial (play-services-ads is not served, and ad services are
// not rebuilt). There is no ad server here: a request is logged, no ad ever loads, and none shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "interstitial requested for " + adUnitId);
    }

    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
