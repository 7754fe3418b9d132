// The app's interstitial ad view. No ad service is reachable here, so a request
// never fills: requestAd reports onInterstitialFail on the main thread.
package com.dorvanix.unicornradio.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class InterstitialAdView extends View {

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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialFail();
                }
            }
        });
    }
}
