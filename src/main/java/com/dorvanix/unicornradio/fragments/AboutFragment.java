/*
 * Shows the About page: a web view filled with the stored about text and, on phones, a banner and
 * themed background. onCreateView inflates the layout, has initViews read the design and about
 * JSON from preferences, and opts into the options menu so onCreateOptionsMenu can trim the shared
 * menu on phones. The HTML text colour follows the design theme, and the way the HTML reaches the
 * web view depends on the OS level.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.DeviceUtils;
import com.dorvanix.unicornradio.assets.FadingImageView;
import com.dorvanix.unicornradio.dataclass.About;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends Fragment {

  WebView aboutWebView;
  FadingImageView bannerImageView;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.about_layout, null);
    initViews(view);
    setHasOptionsMenu(true);
    return view;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Tablets keep the menu unchanged; on phones the first three items are hidden and disabled and
    // the fourth shown, so the menu must hold at least four items.
    if (Desing.isTabletDevice() == true) {
      return;
    }
    menu.getItem(0).setVisible(false);
    menu.getItem(1).setVisible(false);
    menu.getItem(2).setVisible(false);
    menu.getItem(0).setEnabled(false);
    menu.getItem(1).setEnabled(false);
    menu.getItem(2).setEnabled(false);
    menu.getItem(3).setVisible(
        true);
  }

  public void initViews(View view) {
    aboutWebView = (WebView) view.findViewById(R.id.aboutWebView);
    bannerImageView = (FadingImageView) view.findViewById(R.id.bannerImageView);
    // Any missing JSON key throws JSONException and skips every later step; a missing logobanner,
    // for example, leaves the web view empty.
    try {
      JSONObject designDataObject = Desing.getJsonObject(Desing.getPreference());
      JSONObject aboutDataObject = About.getJsonObject(About.getPreference());
      if (Desing.isTabletDevice() == false) {
        view.setBackgroundColor(Color.parseColor(designDataObject.getString("background_color")));
        bannerImageView.setImageUrl(designDataObject.getString("logobanner"),
                                    AppController.getInstance().getImageLoader());
      }
      aboutWebView.setBackgroundColor(Color.TRANSPARENT);
      String data;
      // Only the theme named light gets black text; any other theme name gets white, drawn over
      // the transparent background.
      if (designDataObject.getString("theme_name").equals("light")) {
        data = "<html><body style='background-color: transparent' text=\"#000000\" " +
               "face=\"Bookman Old Style, Book Antiqua, Garamond\" size=\"5\">" +
               aboutDataObject.getString("page_descrp") + "</body></html>";
      } else {
        data = "<html><body style='background-color: transparent' text=\"#FFFFFF\" " +
               "face=\"Bookman Old Style, Book Antiqua, Garamond\" size=\"5\">" +
               aboutDataObject.getString("page_descrp") + "</body></html>";
      }
      // On this branch the HTML is passed as plain text through loadDataWithBaseURL with software
      // rendering; otherwise it is Base64-encoded from its UTF-8 bytes so loadData keeps non-ASCII
      // characters intact.
      if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)) {
        aboutWebView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
        aboutWebView.setBackgroundColor(Color.TRANSPARENT);
        aboutWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      } else {
        try {
          byte[] rawData = data.getBytes("UTF-8");
          String encodedHtml =
              Base64.encodeToString(rawData, Base64.DEFAULT);
          aboutWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
        } catch (Exception ex) {
          ex.printStackTrace();
          aboutWebView.loadData(data, "text/html; charset=utf-8", null);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
