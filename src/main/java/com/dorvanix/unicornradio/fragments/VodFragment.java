/*
 * Base class for fragments that play on-demand video, with shared helpers that subclasses call. A
 * YouTube video plays in the YouTube standalone player under request code 1, and onActivityResult
 * reports failures from that launch. Any other video stops RadioService and then opens
 * VideoActivity. updateEpisodeViews sends the episode and user ids to the server.
 */
package com.dorvanix.unicornradio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.VideoActivity;
import com.dorvanix.unicornradio.assets.AppConfiguration;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VodFragment extends Fragment {

    /**
     * startAt is in seconds and is converted to milliseconds for the player, so 90 becomes 90000.
     * Nothing happens if no developer key is configured or no installed activity can handle the
     * intent.
     */
    protected void playYouTubeVideo(String id,int startAt) {
        int startTimeInMillis = startAt * 1000;

        AppConfiguration appConfiguration= CommonCode.getInstance().appConfiguration;
        if (appConfiguration!=null&&appConfiguration.YoutubeDeveloperKey!=null) {
            String youtubeDeveloperKey = appConfiguration.YoutubeDeveloperKey;
            // The last two arguments turn on autoplay and turn off lightbox mode, so the player
            // opens full screen.
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), youtubeDeveloperKey, id, startTimeInMillis, true, false);

            //check for basic YouTube app
            if (canResolveIntent(intent)) {
                startActivityForResult(intent, 1);
            }
        }
    }


    protected void playStandardVideo(String link,String videoTitle, String imageUrl, String contentType) {
        // The radio stream is stopped first so its audio does not play over the video.
        Intent stopIntent = new Intent(getActivity(), RadioService.class);
        stopIntent.setAction(RadioService.SERVICE_STOP);
        getActivity().startService(stopIntent);

        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("url", link);
        intent.putExtra("name", videoTitle);
        intent.putExtra("image", imageUrl);
        intent.putExtra("vod", true);
        intent.putExtra("contentType", contentType);
        startActivity(intent);

    }

    /**
     * Sends the episode and user ids as form parameters through getParams. Both listeners are
     * empty, so neither the response nor an error affects the app.
     */
    protected void updateEpisodeViews(final String id,final String user_id ){
        StringRequest request=new StringRequest(Request.Method.POST, String.format("https://%s.stationhost.example/account/process_episode.php",ServerUtilities.HOST),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params=new HashMap<>();
                params.put("episode_id",id);
                params.put("user_id",user_id);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the YouTube launch; a result of RESULT_OK needs no handling.
        if (requestCode == 1 && resultCode != Activity.RESULT_OK) {
            YouTubeInitializationResult errorReason =
                    YouTubeStandalonePlayer.getReturnedInitializationResult(data);

            // Recoverable errors, such as a player that needs updating, show the library's own
            // dialog; any other failure shows a toast naming the reason.
            if (errorReason.isUserRecoverableError()) {
                errorReason.getErrorDialog(getActivity(), 0).show();
            } else if (errorReason  != YouTubeInitializationResult.SUCCESS) {
                String errorMessage = String.format(getActivity().getString(R.string.error_youtube_player_initializing), errorReason.toString());
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }

        }
    }

    private boolean canResolveIntent(Intent intent) {
        // True when at least one installed activity can handle the intent, which stops
        // startActivityForResult from throwing ActivityNotFoundException.
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

}
