/*
 * Holds one playlist parsed from a server JSON object. An empty instance is also used to store and
 * read the raw playlist JSON array in SharedPreferences. The fragment calls saveInPreference after
 * a fetch and getJsonObject to load the array, then builds one PlaylistModel per element with the
 * JSON constructor.
 */
package com.dorvanix.unicornradio.playlist;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.helper.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistModel {
    public static final String Playlist = "playlist";
    public String playlistName;
    public String playlistOrderURL;
    public String playlistTotalDuration;
    /**
     * Created here, so it is empty rather than null when the songs cannot be parsed.
     */
    public ArrayList<SongModel> arrayTracks = new ArrayList<>();
    public String playlistImage;
    public boolean isPlaying = false;

    public PlaylistModel() {

    }

    public PlaylistModel(JSONObject jobj) {
        playlistName = JsonParser.getStringWithNotNull(jobj, PlaylistKeys.playlist_name);
        playlistOrderURL = JsonParser.getStringWithNotNull(jobj, PlaylistKeys.buy_album_url);
        playlistTotalDuration = JsonParser.getStringWithNotNull(jobj, PlaylistKeys.total_duration);
        playlistImage = JsonParser.getStringWithNotNull(jobj, PlaylistKeys.playlist_image);
        try {
            // A missing or non-array songs key, or a bad element, throws JSONException; tracks
            // parsed before that point stay and the rest are dropped.
            JSONArray songsArry = jobj.getJSONArray(PlaylistKeys.songs);
            for (int i = 0; i < songsArry.length(); i++) {
                JSONObject songObj = songsArry.getJSONObject(i);
                SongModel s = new SongModel(songObj);
                arrayTracks.add(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void saveInPreference(String json) {
        // Uses a private preferences file named after the class, "PlaylistModel". Each save
        // replaces the whole stored JSON, and apply writes it in the background.
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(PlaylistModel.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(Playlist, json);
        editor.apply();
    }

    public String getPreference() {
        SharedPreferences settings;
        settings = AppController.getInstance().getSharedPreferences(PlaylistModel.class.getSimpleName(), Context.MODE_PRIVATE);
        return settings.getString(Playlist, null);
    }

    /**
     * Returns the stored array despite the name. It gives null when nothing has been saved or the
     * text is not a valid JSON array, which the fragment treats as no playlists.
     */
    public JSONArray getJsonObject() {
        try {
            String data = getPreference();
            if (data != null) {
                return new JSONArray(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface PlaylistKeys {
        String playlist_name = "playlist_name";
        String buy_album_url = "buy_album_url";
        String total_duration = "total_duration";
        String songs = "songs";
        String playlist_image = "playlist_image";
    }

}
