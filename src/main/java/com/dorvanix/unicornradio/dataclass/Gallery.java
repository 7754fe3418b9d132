/*
 * Stores the gallery JSON in SharedPreferences and turns it back into a JSONArray. It also holds
 * the URL template for fetching that JSON and the key names of gallery entries. Callers pass the
 * stored string into getJsonObject themselves.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class Gallery {
    /**
     * Has three %s placeholders that must be filled, for example with String.format, before the
     * URL is requested.
     */
    public static final String GalleyUrl = "https://%s.dorvanix.com/account/users.assets/%s/json/%s/gallery.json";
    public static final String GalleyKey = "GalleyKey";

    public static final String gallery_images = "images";
    public static final String gallery_title = "title";
    public static final String gallery_description = "description";
    public static final String gallery_image = "image";
    public static final String gallery_image_150 = "image_thumb_150";
    public static final String gallery_image_300 = "image_thumb_300";

    public static void saveInPrefrecenc(String json) {
        // Writes to the preferences file named after YouTube's simple class name, not Gallery's,
        // under the key GalleyKey.
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(YouTube.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(GalleyKey, json);
        editor.commit();
    }

    public static String getPreference() {
        return AppController.getInstance().getSharedPreferences(YouTube.class.getSimpleName(), Context.MODE_PRIVATE).getString(GalleyKey, null);
    }

    /**
     * Returns null if the text is not a valid JSON array.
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
