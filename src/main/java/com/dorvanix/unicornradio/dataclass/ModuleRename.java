/*
 * Caches the menu-module JSON and parses it into a JSONArray. It uses the same three-placeholder
 * URL pattern as the other data classes.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class ModuleRename {

    public static final String ModuleRenameUrl = "https://%s.dorvanix.com/account/users.assets/%s/json/%s/menu-module.json";
    public static final String ModuleRenameKey = "ModuleRename";

    public static void saveInPrefrecenc(String json) {
        // Writes into the preferences file named after MixCloud. The key ModuleRename differs from
        // MixCloudKey, so the two entries do not overwrite each other.
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(MixCloud.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(ModuleRenameKey, json);
        editor.commit();
    }

    public static String getPreference() {
        return AppController.getInstance().getSharedPreferences(MixCloud.class.getSimpleName(), Context.MODE_PRIVATE).getString(ModuleRenameKey, null);
    }

    /**
     * Returns null on malformed JSON.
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
