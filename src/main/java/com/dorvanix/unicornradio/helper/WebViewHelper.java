/*
 * Configures WebViews and loads content into them, with an optional progress dialog and listener
 * callbacks. The flag setters and setOnWebViewListner return this so they can be chained, and they
 * must be called before bindMe or loadURLWithWebView, because those methods read the flags at call
 * time. loadURLWithWebView may show the dialog, reports the start to the listener, and installs a
 * chrome client that calls stopHud once progress passes 60. stopHud then notifies the listener and
 * dismisses the dialog. HTML strings are loaded separately through base64 data.
 */
package com.dorvanix.unicornradio.helper;

import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.font.FontHelper;

import java.nio.charset.StandardCharsets;

public class WebViewHelper {

    private Context mContext;
    private boolean isShowLoading = false;
    private boolean isLoadBasicSettings = false;
    private OnWebViewLoadListener mOnWebViewLoadListener;
    private AlertHelper mDialog;

    public WebViewHelper(Context mContext) {
        this.mContext = mContext;
    }

    public WebViewHelper loadBasicSettings() {
        isLoadBasicSettings = true;
        return this;
    }

    public WebViewHelper showLoadingAlert() {
        isShowLoading = true;
        return this;
    }

    /**
     * Finds the WebView by id inside the given view and returns it. It applies JavaScript, zoom
     * and wide-viewport settings only when loadBasicSettings was called first.
     */
    public WebView bindMe(View view, int resId) {
        // Falls back to the view's context when the helper was constructed with a null context, so
        // startHud later has one to build the dialog with.
        if (mContext == null) {
            mContext = view.getContext();
        }
        WebView webview = view.findViewById(resId);

        if (isLoadBasicSettings) {
            WebSettings settings = webview.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setUseWideViewPort(true);
        }
        return webview;
    }

    public WebViewHelper setOnWebViewListner(OnWebViewLoadListener mWebViewListner) {
        this.mOnWebViewLoadListener = mWebViewListner;
        return this;
    }


    private void startHud() {
        // A new dialog is created on each call, replacing any earlier reference in mDialog.
        mDialog = new AlertHelper(mContext, AlertHelper.PROGRESS_TYPE);
        mDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        mDialog.setTitleText(CommonCode.getString(R.string.loading));
        mDialog.setFontStyle(FontHelper.getRegularType());
        mDialog.setCancelable(true);
        mDialog.show();

    }

    private void stopHud() {
        if (mOnWebViewLoadListener != null) {
            mOnWebViewLoadListener.onLoadedSuccessfully();
        }
        // Dismissal is wrapped so that an exception thrown while closing the dialog is printed
        // rather than propagated into the WebView callback.
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Clearing the field makes later stopHud calls skip dismissal and only notify the
            // listener.
            mDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadURLWithWebView(WebView webView, String url) {

        // A plain WebViewClient makes link navigation load inside this WebView rather than being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        if (isShowLoading) {
            startHud();
        }
        if (mOnWebViewLoadListener != null) {
            mOnWebViewLoadListener.onLoadingStart();
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // treat the page as loaded once it passes 60%
                if (newProgress > 60) {
                    // This runs on every progress update above 60, for example 70 and then 100, so
                    // stopHud and onLoadedSuccessfully can fire more than once per load.
                    stopHud();
                }
            }
        });
        webView.loadUrl(url);
    }

    public void loadHTMLContentWithWebView(WebView webView, String html) {
        // The HTML is encoded as UTF-8 bytes and then base64, so characters such as '#' and '%'
        // are not read as URL syntax by loadData.
        webView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), "text/html; charset=utf-8", "base64");
    }


    /**
     * Package-private, so only classes in this package can implement it and pass it to
     * setOnWebViewListner.
     */
    interface OnWebViewLoadListener {
        public void onLoadedSuccessfully();

        public void onLoadingStart();
    }


}
