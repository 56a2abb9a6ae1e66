// Stand-in for the ads library's interstitial (not served here, and an ad service is not rebuilt):
// no ad is ever served, so it never reports loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // This stub always returns false; the library's returns true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
