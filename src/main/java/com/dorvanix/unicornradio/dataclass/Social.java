/*
 * Stores a social-links JSON string in a private preference file named after this class, reads it
 * back, and parses it into a JSONObject. Saving, reading and parsing are separate static calls
 * that the caller chains itself.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class Social
{

    public static final String facebook="facebook";
    public static final String twitter="twitter";
    public static final String instagram="instagram";
    public static final String youtube="youtube";
    public static final String share_text="share_text";

    // Preference saving key
    public static final String SocialKey="SocialKey";
    /**
     * Format template with three %s slots, filled in order by String.format, giving the path to
     * social.json.
     */
    public static final String SocialsUrl="https://%s.streamhost.example/account/users.assets/%s/json/%s/social.json";


    public static void saveInPrefrecenc(String jsonString)
    {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(Social.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(SocialKey, jsonString);
        // commit writes synchronously, so a getPreference call made right after sees the new
        // value. Its boolean result is ignored.
        editor.commit();
    }


    public static String getPreference()
    {
        SharedPreferences sharedPref = AppController.getInstance().getSharedPreferences(Social.class.getSimpleName(), Context.MODE_PRIVATE);
        // Returns null until saveInPrefrecenc has stored a value.
        return sharedPref.getString(SocialKey, null);
    }


    public static JSONObject getJsonObject(String jsonString)
    {
        JSONObject  JSONObj;
        try {
            JSONObj = new JSONObject(jsonString);
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON yields null instead of an exception, so callers must check for null.
            JSONObj=null;
        }

        return JSONObj;
    }

}
