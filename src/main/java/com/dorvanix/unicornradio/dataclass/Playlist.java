/*
 * Stores the podcast playlist JSON in the private "Playlist" preferences file and parses it back
 * into a JSONArray. The constants name the fields of each playlist item, including the mp3 link
 * and song_id.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONArray;

public class Playlist {

    /**
     * The template points at podcast.json and needs three values filled in.
     */
    public static final String PlaylistUrl = "https://%s.dorvanix.com/account/users.assets/%s/json/%s/podcast.json";
    public static final String PlaylistKey = "PlaylistKey";

    public static final String name = "name";
    public static final String description = "description";
    public static final String podcast_image = "podcast_image";
    public static final String podcast_thumbnail = "podcast_thumbnail";
    public static final String mp3 = "mp3";
    public static final String song_id = "song_id";

    public static void saveInPreference(String json) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(Playlist.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(PlaylistKey, json);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    public static String getPreference() {
        return AppController.getInstance().getSharedPreferences(Playlist.class.getSimpleName(), Context.MODE_PRIVATE).getString(PlaylistKey, null);
    }


    /**
     * Catches any Exception, not only JSONException, so any failure during parsing yields null.
     */
    public static JSONArray getJsonObject(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
