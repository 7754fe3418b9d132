/*
 * Holds one song parsed from a JSON object and lets it be passed between Android components as a
 * Parcelable. The JSON constructor reads each field by the key strings in SongKeys and turns flag
 * strings into booleans. writeToParcel and the Parcel constructor must write and read the same
 * fields in the same order. songViewPost separately sends a POST through the app's shared Volley
 * queue to report a view, ignoring both success and failure.
 */
package com.dorvanix.unicornradio.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.helper.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SongModel implements Parcelable {
    /**
     * Values are the JSON key names the JSON constructor reads; some differ from the constant
     * names, such as song_id mapping to "track_id".
     */
    public interface SongKeys{
        String song_name = "song_name";
        String song_artist = "artist_name";
        String song_duration = "song_duration";
        String song_file_url = "song_file_url";
        String song_id = "track_id";
        String allow_download = "allow_download";
        String buy_song_url = "buy_song_url";
        String allow_order = "allow_order";
    }

    public String songID;
    public String songName;
    public String artistName;
    public String songDuration;
    public String songURL;
    public String songJSON;
    public String orderURL;

    public boolean isAllowDownload = false;
    public boolean isAllowOrder = false;
    public boolean isPlaying = false;

    /**
     * Reads in exactly the order writeToParcel writes: five strings, then orderURL, then the
     * order, download and playing flags as bytes, where any nonzero byte means true; changing one
     * side without the other shifts every later field.
     */
    private SongModel(Parcel in) {
        songID = in.readString();
        songName = in.readString();
        artistName = in.readString();
        songDuration = in.readString();
        songURL = in.readString();
        orderURL = in.readString();
        isAllowOrder = in.readByte() != 0;
        isAllowDownload = in.readByte() != 0;
        isPlaying = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild SongModel instances and arrays when unparceling.
     */
    public static final Creator<SongModel> CREATOR = new Creator<SongModel>() {
        @Override
        public SongModel createFromParcel(Parcel in) {
            return new SongModel(in);
        }

        @Override
        public SongModel[] newArray(int size) {
            return new SongModel[size];
        }
    };

    public SongModel(JSONObject jsonObject) {
        songName = JsonParser.getStringWithNotNull(jsonObject, SongKeys.song_name);
        artistName = JsonParser.getStringWithNotNull(jsonObject, SongKeys.song_artist);
        songDuration = JsonParser.getStringWithNotNull(jsonObject, SongKeys.song_duration);
        songURL = JsonParser.getStringWithNotNull(jsonObject, SongKeys.song_file_url);
        songID = JsonParser.getStringWithNotNull(jsonObject, SongKeys.song_id);
        // Only "1" enables downloads; values such as "0", "true" or an empty string leave it
        // false.
        isAllowDownload = JsonParser.getStringWithNotNull(jsonObject, SongKeys.allow_download).equalsIgnoreCase("1");
        orderURL = JsonParser.getStringWithNotNull(jsonObject,SongKeys.buy_song_url);
        // Ordering needs both allow_order equal to "1" and a non-empty buy_song_url, so "1" with
        // an empty URL still yields false.
        isAllowOrder = JsonParser.getStringWithNotNull(jsonObject,SongKeys.allow_order).equalsIgnoreCase("1") && !orderURL.isEmpty();
        // Parsed songs always start as not playing.
        isPlaying = false;
        // Keeps the raw JSON text of the song.
        songJSON = jsonObject.toString();
    }

    /**
     * Post song for View.
     *
     * @param songID clicked song id
     */
    public void songViewPost(final String songID) {

        // Both listeners are empty, so the server's reply and any network error are discarded.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://www.app-backend.example/account/process_tracks_view.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Uses the songID parameter, not the field of this object.
                params.put("song_id", songID);
                // The user id sent is the app's username string resource.
                params.put("user_id", AppController.getInstance().getString(R.string.username));
                return params;
            }
        };
        // The request runs asynchronously on the application's shared queue, so this method
        // returns before it completes.
        AppController.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songID);
        dest.writeString(songName);
        dest.writeString(artistName);
        dest.writeString(songDuration);
        dest.writeString(songURL);
        dest.writeString(orderURL);
        dest.writeByte((byte) (isAllowOrder ? 1 : 0));
        dest.writeByte((byte) (isAllowDownload ? 1 : 0));
        dest.writeByte((byte) (isPlaying ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // None of the parceled fields is a file descriptor, so no special content flags are
        // reported.
        return 0;
    }
}
