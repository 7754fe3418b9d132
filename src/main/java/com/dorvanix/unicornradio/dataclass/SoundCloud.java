/*
 * Stores a SoundCloud JSON string in a private preference file named after this class, reads it
 * back, and parses it as a top-level JSON array. The URL templates take a track id through
 * String.format.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class SoundCloud {

    public static final String soundcloud_track_id="soundcloud-track_id";
    public static final String soundcloud_title="soundcloud-title";
    public static final String soundcloud_description="soundcloud-description";

    /**
     * The %s slot takes a track id. The stream template differs only by its added /stream path
     * segment.
     */
    public  static final String SoundCloudJsonUrl="https://api.soundcloud.com/tracks/%s?client_id=YOUR_SOUNDCLOUD_CLIENT_ID";
    public  static final String SoundCloudStreamUrl="https://api.soundcloud.com/tracks/%s/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID";

    // Preference saving key
    public static final String SoundCloudKey="SoundCloudKey";
    public static final String SoundCloudUrl="https://%s.streamhost.example/account/users.assets/%s/json/%s/soundcloud.json";

    public static void saveInPrefrecenc(String jsonString)
    {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(SoundCloud.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(SoundCloudKey, jsonString);
        editor.commit();
    }


    public static String getPreference()
    {
        SharedPreferences sharedPref = AppController.getInstance().getSharedPreferences(SoundCloud.class.getSimpleName(), Context.MODE_PRIVATE);
        // Returns null when nothing has been saved yet.
        return sharedPref.getString(SoundCloudKey, null);
    }


    /**
     * Parses a top-level JSON array. A JSON object or malformed text throws JSONException inside
     * and yields null, so callers must check for null.
     */
    public static JSONArray getJsonObject(String jsonString)
    {
        JSONArray  JSONObj=null;
        try {
            JSONObj = new JSONArray(jsonString);
        }
        catch (JSONException e) {
            e.printStackTrace();
            JSONObj=null;
        }

        return JSONObj;
    }
}
