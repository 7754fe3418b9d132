// Stand-in for the Facebook SDK: LoginResult. No Facebook login succeeds here,
// so none is ever made.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private LoginResult() {
    }

    public AccessToken getAccessToken() {
        return null;
    }
}
