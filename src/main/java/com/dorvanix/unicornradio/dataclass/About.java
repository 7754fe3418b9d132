/*
 * Stores the raw about-page response text in a private SharedPreferences file named after the
 * class and reads it back. It also parses text into a JSONObject. AboutUrl is a format string with
 * three %s slots that callers fill in.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class About {
    public static final String AboutKey = "AboutKey";
    public static final String AboutUrl = "https://%s.streamhost.example/account/users.assets/%s/json/%s/about.json";
    public static final String page_title = "page_title";
    public static final String page_descrp = "page_descrp";

    public static void saveInPrefrecenc(String response) {
        SharedPreferences sp = AppController.getInstance().
                getSharedPreferences(About.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(AboutKey, response);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences sp = AppController.getInstance().
                getSharedPreferences(About.class.getSimpleName(), Context.MODE_PRIVATE);

        // Gives null when nothing has been saved yet.
        return sp.getString(AboutKey, null);
    }

    public static JSONObject getJsonObject(String response){
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Text that is not a JSON object prints the stack trace and gives null, so callers must
        // check for null.
        return null;
    }
}
