// Stand-in for the Facebook SDK: GraphRequest. The Graph API cannot be reached here: a /me request
// answers on the main thread with the account its AccessToken carries (no object without a token).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // No token gives a null object with no error, unlike the SDK's failed
                    // response.
                    callback.onCompleted(accessToken == null ? null : accessToken.me, new GraphResponse());
                }
            }
        });
    }
}
