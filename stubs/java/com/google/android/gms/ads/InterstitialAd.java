// Stand-in for Google Mobile Ads: InterstitialAd. No ad service here, so, like the banner it asks through,
// an interstitial never fills: loadAd reports onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final AdView banner;

    public InterstitialAd(Context context) {
        banner = new AdView(context);
    }

    public void setAdUnitId(String adUnitId) {
        banner.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        banner.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        banner.loadAd(adRequest);
    }

    /** nothing is ever loaded, so there is nothing to show */
    public void show() {
    }
}
