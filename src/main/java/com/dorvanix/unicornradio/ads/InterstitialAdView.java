// The app's interstitial ad view: requestAd asks Google Mobile Ads for an interstitial of the given ad unit
// and passes its callbacks on to the InterstitialListener.
package com.dorvanix.unicornradio.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Nothing here draws to this view; it supplies the Context that requestAd builds the ad with.
 */
public class InterstitialAdView extends View {

    /**
     * May be null or be set after requestAd, because each callback checks it at the moment it
     * fires.
     */
    private InterstitialListener interstitialListener;

    public interface InterstitialListener {
        void onInterstitialLoad();

        void onInterstitialClose();

        void onInterstitialClicked();

        void onInterstitialFail();
    }

    public InterstitialAdView(Context context) {
        super(context);
    }

    public InterstitialAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterstitalListener(InterstitialListener listener) {
        this.interstitialListener = listener;
    }

    public void requestAd(String adUnitId) {
        // Each call builds a new InterstitialAd, so repeated calls load and show separate ads.
        final InterstitialAd interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialListener != null)
                    interstitialListener.onInterstitialLoad();
                // The ad shows itself as soon as it loads, right after onInterstitialLoad, so
                // callers never call show.
                interstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                if (interstitialListener != null)
                    interstitialListener.onInterstitialClose();
            }

            @Override
            public void onAdClicked() {
                if (interstitialListener != null)
                    interstitialListener.onInterstitialClicked();
            }

            // The error code is dropped, so listeners learn only that loading failed.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (interstitialListener != null)
                    interstitialListener.onInterstitialFail();
            }
        });
        // Loading is asynchronous; the outcome reaches the listener above later.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
