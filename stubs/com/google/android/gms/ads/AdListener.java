// Stand-in for the ads library's listener (not served here, and an ad service is not rebuilt).
// The stand-in serves no ad, so nothing ever calls these.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
