/*
 * Plays one SoundCloud track by embedding SoundCloud's player iframe inside a WebView. The track
 * comes from the arguments. onCreateView builds the player in initViews, paints the background on
 * phones, and enables the options menu so onCreateOptionsMenu can adjust the activity's items.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * SoundCloud track: the track's SoundCloud player widget in a WebView (args "title", "track", "soundcloud-url-new").
 */
public class FullSoundCloudFragment extends Fragment {

    WebView webView;

    public FullSoundCloudFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_soundcloud_layout, null);
        initViews(view);
        if (!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!Desing.isTabletDevice()) {
            // On phones the first three menu items are hidden and disabled and the fourth is
            // shown. This expects the menu to hold at least four items; otherwise getItem throws
            // IndexOutOfBoundsException.
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }
    }

    public void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.webView);

        String url = getArguments().getString("soundcloud-url-new", "");
        if (url.isEmpty()) {
            url = "https://api.soundcloud.com/tracks/" + getArguments().getString("track", "");
        }
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String html = "<iframe width=\"100%\" height=\"100%\" scrolling=\"no\" frameborder=\"no\" src=\"https://w.soundcloud.com/player/?url=" + url
                + "&auto_play=true&hide_related=false&show_comments=true&show_user=true&show_reposts=false&visual=true\"></iframe>";

        // JavaScript is turned on because the embedded player is a scripted page. The base URL
        // gives the inline HTML the w.soundcloud.com origin instead of a blank one.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("https://w.soundcloud.com", html, "text/html", "utf-8", null);
    }
}
