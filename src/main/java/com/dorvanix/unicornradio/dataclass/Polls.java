/*
 * Handles polls: caching the polls JSON in the private "Polls" preferences file, parsing it, and
 * posting a user's answer to the server with Volley. answerPoll builds a POST StringRequest, sends
 * it on the app's shared request queue, and reports the outcome to a PollInterface callback. Only
 * answerPoll is an instance method, while the caching helpers are static.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Polls {


    public static final String PollsUrl = "https://%s.dorvanix.com/account/users.assets/%s/json/%s/polls.json";
    public static final String PollsKey = "PollsKey";

    /**
     * Uses the same three-placeholder layout as the other PHP endpoints.
     */
    public static final String PollsResultsUrl = "https://%s.dorvanix.com/account/users.assets/%s/%s/json/polls-results.php";

    public static final String poll_question = "poll_question";
    public static final String id           = "id";
    public static final String question     = "question";
    /**
     * These two keys end with an underscore.
     */
    public static final String option_txt   = "option_txt_";
    public static final String option_result   = "option_result_";


    public static final String poll_id      = "poll_id";
    public static final String answer       = "answer";
    
    public static void saveInPrefrecenc(String json) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(Polls.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(PollsKey, json);
        editor.commit();
    }

    public static String getPreference() {
        return AppController.getInstance().getSharedPreferences(Polls.class.getSimpleName(), Context.MODE_PRIVATE).getString(PollsKey, null);
    }

    /**
     * Returns null for text that is not a JSON array.
     */
    public static JSONArray getJsonObject(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The request runs asynchronously and this method returns at once. The callback may be null,
     * in which case the outcome is dropped and only successful responses are logged. On any Volley
     * error, the callback receives the literal string "error", so callers cannot tell that from a
     * server body of "error".
     */
    public void answerPoll(final String pollId, final String pollQuestion, final PollInterface pollInterface) {
        String url = "https://www.dorvanix.com/account/process_polls.php";
        StringRequest answerPollRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (pollInterface != null) {
                    pollInterface.pollResponse(response);
                }
                Log.d("Response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pollInterface != null) {
                    pollInterface.pollResponse("error");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("poll_id", pollId);
                params.put("option_id", pollQuestion);
                params.put("user_id", AppController.getInstance().getString(R.string.username));

                return params;
            }
        };
        // Enqueuing on the app-wide queue starts the request; nothing here cancels it.
        AppController.getInstance().getRequestQueue().add(answerPollRequest);

    }

    /**
     * Gets the server response body on success, or "error" on failure.
     */
    public interface PollInterface {
        void pollResponse(String response);
    }

}
