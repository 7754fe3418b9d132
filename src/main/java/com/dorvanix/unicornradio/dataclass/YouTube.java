/*
 * Defines constants for YouTube playback and thumbnails, and stores a JSON string in a private
 * preference file named after this class. Saving, reading and parsing the string as a JSON array
 * are separate static calls.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;
import org.json.JSONException;

public class YouTube {

    /**
     * The two codes differ, so a result can be matched to the request that started it.
     */
    public static final int REQ_START_STANDALONE_PLAYER=1;
    public static final int REQ_RESOLVE_SERVICE_MISSING=2;
    public static final String youtube_desc="youtube-desc";
    public static final String youtube_title="youtube-title";
    public static final String youtube_key="youtube-url";

    public static final String youtube_url="youtube_url";
    public static final String youtube_start_time="youtube_start_time";

    /**
     * The %s slot takes the video id. The two templates differ only in the image file name.
     */
    public static final String YOUTUBE_THUMB_DEFAULT="https://i.ytimg.com/vi/%s/default.jpg";
    public static final String YOUTUBE_THUMB_HIGH_QUALITY="https://i.ytimg.com/vi/%s/hqdefault.jpg";

    // Preference saving key
    public static final String YouTubeKey="YouTubeKey";
    public static final String YoutubesUrl="https://%s.streamhost.example/account/users.assets/%s/json/%s/youtube.json";


    public static void saveInPrefrecenc(String jsonString)
    {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(YouTube.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(YouTubeKey, jsonString);
        editor.commit();
    }


    public static String getPreference()
    {
        SharedPreferences sharedPref = AppController.getInstance().getSharedPreferences(YouTube.class.getSimpleName(), Context.MODE_PRIVATE);
        // Returns null when nothing has been saved yet.
        return sharedPref.getString(YouTubeKey, null);
    }


    public static JSONArray getJsonObject(String jsonString)
    {
        JSONArray  JSONObj;
        try {
            JSONObj = new JSONArray(jsonString);
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Malformed text, or a top-level object instead of an array, yields null.
            JSONObj=null;
        }

        return JSONObj;
    }



}
