// Stand-in for the Facebook SDK: LoginManager. Logging out clears the current AccessToken (trackers hear it).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        // Only the token is cleared here; the SDK's logOut also clears the current Profile.
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.setCurrentAccessToken(null);
        }
    }
}
