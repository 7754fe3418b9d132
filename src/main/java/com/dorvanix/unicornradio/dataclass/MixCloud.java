/*
 * Keeps MixCloud-related constants: base URLs for the public API and the website, a
 * three-placeholder template for the MixCloud JSON, and the hyphenated keys of each entry. The
 * JSON is cached in the private "MixCloud" preferences file under MixCloudKey and parsed back with
 * getJsonObject.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class MixCloud {


    public static final String MixCloudAPIJSONUrl = "https://api.mixcloud.com";
    public static final String MixCloudWebURL = "https://www.mixcloud.com";
    /**
     * Filled with three values before fetching.
     */
    public static final String MixCloudUrl = "https://%s.dorvanix.com/account/users.assets/%s/json/%s/mixcloud.json";
    public static final String MixCloudKey = "MixCloudKey";

    /**
     * These keys contain a hyphen, so they must be used exactly as written when reading entries.
     */
    public static final String mixcloud_title = "mixcloud-title";
    public static final String mixcloud_description = "mixcloud-description";
    public static final String mixcloud_track_url = "mixcloud-track_url";

    public static void saveInPrefrecenc(String json) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(MixCloud.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(MixCloudKey, json);
        editor.commit();
    }

    public static String getPreference() {
        return AppController.getInstance().getSharedPreferences(MixCloud.class.getSimpleName(), Context.MODE_PRIVATE).getString(MixCloudKey, null);
    }

    /**
     * Returns null when the text cannot be parsed as a JSON array.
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
