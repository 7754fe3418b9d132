// Stand-in for the Facebook SDK: AccessToken. A login through the stand-in Facebook screen makes the current
// token; it carries the stand-in account's /me answer (GraphRequest reads it) and never expires.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private static AccessToken current;
    final JSONObject me;

    AccessToken(JSONObject me) {
        this.me = me;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        AccessTokenTracker.changed(old, token);
    }

    public boolean isExpired() {
        return false;
    }
}
