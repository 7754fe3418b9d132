/*
 * Loads either a URL or an HTML string into a WebView that WebViewHelper sets up with its basic
 * settings. It may also retitle the activity from the "title" argument. Every argument is
 * optional, and a null bundle simply leaves a blank page.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonKeys;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.helper.WebViewHelper;

/**
 * Shows a web page: the "url" argument, or else the "html_data" argument.
 */
public class WebFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_fragment, container, false);
        view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        WebViewHelper webViewHelper = new WebViewHelper(getActivity()).loadBasicSettings();
        WebView webView = webViewHelper.bindMe(view, R.id.webView);
        Bundle arguments = getArguments();
        // Without a title argument the activity keeps whatever title it already had.
        if (arguments != null && arguments.getString(CommonKeys.title) != null)
            getActivity().setTitle(arguments.getString(CommonKeys.title));
        // A non-empty url wins even when html_data is also given. An empty url string falls
        // through to html_data, and with neither present the WebView stays blank. Only the URL
        // path shows the loading alert.
        String url = arguments == null ? null : arguments.getString(CommonKeys.AppSetup.url);
        if (url != null && !url.isEmpty()) {
            webViewHelper.showLoadingAlert().loadURLWithWebView(webView, url);
        } else if (arguments != null && arguments.getString(CommonKeys.AppSetup.html_data) != null) {
            webViewHelper.loadHTMLContentWithWebView(webView, arguments.getString(CommonKeys.AppSetup.html_data));
        }
        return view;
    }
}
