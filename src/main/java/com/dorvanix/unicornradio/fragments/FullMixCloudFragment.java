/*
 * Loads the Mixcloud track passed in the "url" argument into a WebView as an embedded iframe
 * player. The track address becomes the player's feed parameter.
 */
package com.dorvanix.unicornradio.fragments;

import android.view.View;
import android.webkit.WebView;

import com.dorvanix.unicornradio.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FullMixCloudFragment extends FullSoundCloudFragment {

    public FullMixCloudFragment() {

    }

    @Override
    public void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.webView);

        String url = getArguments().getString("url", "");
        url = url.replace("https://www.mixcloud.com","");
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        url = "https://www.mixcloud.com/widget/iframe/?hide_cover=1&feed="+url;
        
        String html ="<iframe width=\"100%\" height=\"100%\" scrolling=\"no\" src=\""+url+
                "&auto_play=true&hide_related=false&show_comments=true&show_user=true&show_reposts=false&visual=true\" frameborder=\"no\"></iframe>";



        webView.getSettings().setJavaScriptEnabled(true);
        // The Mixcloud base URL gives this inline page that site as its origin, so relative
        // addresses in it resolve there.
        webView.loadDataWithBaseURL("https://www.mixcloud.com", html, "text/html", "utf-8", null);
    }
}
