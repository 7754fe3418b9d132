/*
 * Inspects podcast JSON and starts VideoActivity for video episodes. isVideoContent decides
 * whether an item is video, and playVideoPodcast copies its fields into Intent extras and launches
 * the activity from the given Activity. A single stateless instance is shared.
 */
package com.dorvanix.unicornradio.helper;

import android.app.Activity;
import android.content.Intent;

import com.dorvanix.unicornradio.VideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PodCastHelper {

    private static final PodCastHelper ourInstance = new PodCastHelper();

    public static PodCastHelper getInstance() {
        return ourInstance;
    }

    private PodCastHelper() {
    }


    /**
     * Returns true only when "content_type" is present and equals "video" ignoring case, e.g.
     * "Video" gives true; a missing key gives false.
     */
    public boolean isVideoContent(JSONObject jsonObject) {
        if (jsonObject.has("content_type")) {
            try {
                return jsonObject.getString("content_type").equalsIgnoreCase("video");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public void playVideoPodcast(JSONObject podcastJsonObject, Activity context) {

        // All four keys must be present; if any is missing the JSONException is printed and no
        // activity is started.
        try {
            String title = podcastJsonObject.getString("name");
            String songId = podcastJsonObject.getString("song_id");
            // The media URL is read from the "mp3" key even for video items.
            String videoUrl = podcastJsonObject.getString("mp3");
            String thumbNailUrl = podcastJsonObject.getString("podcast_thumbnail");

            Intent videoIntent = new Intent(context, VideoActivity.class);

            videoIntent.putExtra("url", videoUrl);
            videoIntent.putExtra("name", title);
            videoIntent.putExtra("image", thumbNailUrl);
            // Fixed flags mark the item as a podcast video rather than video on demand, with MP4
            // as its content type.
            videoIntent.putExtra("vod", false);
            videoIntent.putExtra("podcast_video", true);
            videoIntent.putExtra("podcast_song_id", songId);
            videoIntent.putExtra("contentType", "MP4");
            context.startActivity(videoIntent);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
