/*
 * Caches the RSS feed list JSON and parses it into a JSONArray. The constants give each feed's
 * name, URL and top logo.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class RSS {

    public static final String RssUrl = "https://%s.dorvanix.com/account/users.assets/%s/json/%s/rss.json";
    /**
     * The key text is "LinksKey", the same as in Links, but it lives in the separate "RSS"
     * preferences file, so the values do not collide.
     */
    public static final String RssKey = "LinksKey";

    public static final String rss_name = "rss_name";
    public static final String rss_url = "rss_url";
    public static final String rss_top_logo = "rss_top_logo";

    public static void saveInPrefrecenc(String json) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(RSS.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(RssKey, json);
        editor.commit();
    }

    public static String getPreference() {
        return AppController.getInstance().getSharedPreferences(RSS.class.getSimpleName(), Context.MODE_PRIVATE).getString(RssKey, null);
    }

    /**
     * Returns null when the text is not a valid JSON array.
     */
    public static JSONArray getJsonObject(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
