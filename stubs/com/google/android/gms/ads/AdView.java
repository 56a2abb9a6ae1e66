// Stand-in for the ads library's banner view (not served here, and an ad service is not rebuilt):
// it takes its place in the layout and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * This stub requests nothing, unlike the library's, which fetches and shows a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
