/*
 * Sends a multipart form POST on a background thread and hands the server's reply to a listener.
 * The caller passes a map whose "url" entry is the target, four entries fill text fields, and
 * optional "audio" and "image_upload" entries give file paths. doInBackground builds the body with
 * MultipartUtility and returns finish()'s result. The listener's onPreExecute runs first, then its
 * onPostExecute with that response, or with null after an IOException.
 */
package com.dorvanix.unicornradio.assets;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * This is the Async task helps us to post multipart requests.
 */

public class MultiPostAsyncTask extends AsyncTask<Map<String, String>, Integer, String> {
    MultiPostListener multiPostListener;

    public MultiPostAsyncTask(MultiPostListener multiPostListener) {
        this.multiPostListener = multiPostListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        multiPostListener.onPreExecute();

    }

    @Override
    protected String doInBackground(Map<String, String>[] maps) {
        String charset = "UTF-8";

        try {
            // Only the first map is read, so any further maps passed to execute are ignored.
            Map<String, String> params = maps[0];
            MultipartUtility multipartUtility = new MultipartUtility(params.get("url"), charset);
            multipartUtility.addFormField("name", params.get("name"));
            multipartUtility.addFormField("listener_email", params.get("listener_email"));
            multipartUtility.addFormField("message", params.get("message"));
            multipartUtility.addFormField("user_id", params.get("user_id"));
            // File parts go after all the text fields, and each is added only when its key exists.
            if (params.containsKey("audio")) {
                multipartUtility.addFilePart("audio", new File(params.get("audio")));
            }
            if (params.containsKey("image_upload")) {
                multipartUtility.addFilePart("image_upload", new File(params.get("image_upload")));
            }
            return multipartUtility.finish();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        multiPostListener.onPostExecute(response);
    }

    public interface MultiPostListener {
        void onPostExecute(String response);

        void onPreExecute();
    }
}
