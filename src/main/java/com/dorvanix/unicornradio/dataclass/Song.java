/*
 * Sends listener actions to a remote account service as form POST requests added to the app's
 * shared Volley request queue. likeSong picks an artwork URL out of whichever metadata JSON shape
 * it is given and posts it with the song. requestSong checks its input locally before posting.
 * podcastPost posts a podcast id and ignores the result. Results come back asynchronously through
 * SongInterface, either as server text or as fixed status strings, and each request sends the
 * username string resource as user_id.
 */
package com.dorvanix.unicornradio.dataclass;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.LoginActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Song {
    public  void likeSong(final String song_name, final String song_artist, String Json, final SongInterface interfaces)
    {
        String artist_image_url="";
        try
        {
            JSONObject Obj=new JSONObject(Json);
            // Keys are tested in a fixed order and the first one present wins: data, enclosure,
            // thumb_image, artist, results. For example, {"results":[{"artworkUrl100":"u"}]}
            // yields "u". If no key matches or the JSON cannot be parsed, the URL stays empty and
            // the like is still posted.
            if(Obj.has("data"))
            {
                JSONArray dataArray=Obj.getJSONArray("data");
                artist_image_url=dataArray.getJSONObject(0).getJSONObject("track").getString("imageurl");

            }
            else  if(Obj.has("enclosure"))
            {
                JSONObject enclosure=Obj.getJSONObject("enclosure");
                artist_image_url= enclosure.getString("url");
            }
            else  if(Obj.has("thumb_image"))
            {
                artist_image_url=Obj.getString("thumb_image");
            }
            else  if(Obj.has("artist"))
            {
                JSONObject artist=Obj.getJSONObject("artist");
                JSONArray dataArray=artist.getJSONArray("image");
                // Takes the third entry of the image array. A shorter array throws JSONException,
                // which leaves the URL empty.
                artist_image_url=dataArray.getJSONObject(2).getString("#text");
            }
            else  if(Obj.has("results"))
            {
                JSONArray results=Obj.getJSONArray("results");
                artist_image_url= results.getJSONObject(0).getString("artworkUrl100");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A final copy lets the anonymous request subclass capture the value that was assigned
        // inside the try block.
        final String postImageUrl = artist_image_url;

        StringRequest req = new StringRequest(Request.Method.POST,
                "https://www.streamhost.example/account/process_favourite_song.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                if(interfaces!=null)
                    interfaces.postResponse(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                try
                {
                    // String.valueOf logs a null message as "null", but the callback receives the
                    // raw message, which may be null.
                    Log.d("Error.Response", String.valueOf(error.getMessage()));
                    if(interfaces!=null)
                        interfaces.postResponse(error.getMessage());
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        })
        {

            // Volley calls this when it builds the request body after queuing, so the username
            // resource is read at that point.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("song_name", song_name);
                params.put("song_artist", song_artist);
                params.put("artist_image_url", postImageUrl);
                params.put("user_id",AppController.getInstance().getString(R.string.username));
                return params;
            }

        };

        AppController.getInstance().getRequestQueue().add(req);

        // A second favorite request goes to a separate API only when the username resource equals
        // this exact value. Its response is only logged and its errors are ignored.
        if(AppController.getInstance().getString(R.string.username).equals("137"))
        {
            StringRequest   audioGroovesReq= new StringRequest(Request.Method.POST,
                    "https://api.partnerstation.example/rest/song-favorite", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response) {
                    Log.d("partnerstation.example", response);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            })
            {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("email", LoginActivity.USER_EMAIL);
                    // The song is sent as one string, artist then name, for example "Artist -
                    // Title".
                    params.put("song", song_artist + " - " + song_name);
                    return params;
                }

            };

            AppController.getInstance().getRequestQueue().add(audioGroovesReq);
        }


    }

    /**
     * Posts the podcast id under the song_id field. Both listeners are empty, so the caller learns
     * nothing of success or failure.
     */
    public  void podcastPost(final String podcast_id)
    {
        StringRequest req = new StringRequest(Request.Method.POST,
                "https://www.streamhost.example/account/process_podcasts.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        })
        {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("song_id", podcast_id);
                params.put("user_id",AppController.getInstance().getString(R.string.username));
                return params;
            }

        };

        AppController.getInstance().getRequestQueue().add(req);


    }

    public  void requestSong(final String name, final String listener_email, final String song_artist,
                                   final String song_name, final String channel_name, final SongInterface interfaces)
    {

        // The blank checks run first on trimmed values, so a whitespace-only name, artist or title
        // reports "empty" without any network call. channel_name is not checked.
        if(name.trim().isEmpty() ||  song_artist.trim().isEmpty() || song_name.trim().isEmpty())
        {
            interfaces.postResponse("empty");
            return;
        }

        String email=listener_email.trim();
        if(!email.isEmpty())
        {
            String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                    + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            Pattern p = Pattern.compile(emailPattern);
            Matcher m = p.matcher(email);
            if (!m.matches()) {
                interfaces.postResponse("emailInvalid");
                return;
            }

        }

        StringRequest req = new StringRequest(Request.Method.POST,
                "https://www.streamhost.example/account/process_request.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                if(interfaces!=null)
                    interfaces.postResponse(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error.getMessage()));
                if(interfaces!=null)
                    interfaces.postResponse("error");
            }
        })
        {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                // The untrimmed email is sent, not the trimmed copy that was checked.
                params.put("listener_email", listener_email);
                params.put("song_artist", song_artist);
                params.put("song_name", song_name);
                params.put("channel_name", channel_name);
                params.put("user_id",AppController.getInstance().getString(R.string.username));

                return params;
            }

        };

        AppController.getInstance().getRequestQueue().add(req);


    }

    /**
     * The string may be a server response body, an error message, or one of the local statuses
     * empty, emailInvalid or error.
     */
    public interface SongInterface
    {
        void postResponse(String jsonString);
    }
}
