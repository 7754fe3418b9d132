/*
 * Caches the links JSON in the private "Links" preferences file under LinksKey. getPreference
 * reads the raw string, and getJsonObject parses a given string into a JSONArray. The url and name
 * constants are the keys inside each link entry.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class Links {

    /**
     * Three %s placeholders must be filled before use.
     */
    public static final String LinkssUrl = "https://%s.dorvanix.com/account/users.assets/%s/json/%s/links.json";
    public static final String LinksKey = "LinksKey";

    public static final String url = "url";
    public static final String name = "name";

    public static void saveInPrefrecenc(String json) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(Links.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(LinksKey, json);
        // commit blocks until the write finishes and reports success, but the result is ignored
        // here.
        editor.commit();
    }

    public static String getPreference() {
        return AppController.getInstance().getSharedPreferences(Links.class.getSimpleName(), Context.MODE_PRIVATE).getString(LinksKey, null);
    }

    /**
     * Returns null when the text is not a JSON array.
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
