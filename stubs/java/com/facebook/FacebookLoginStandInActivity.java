// Stand-in for the Facebook login screen: no Facebook here, so it logs in at once with the stand-in
// Facebook account, whose Graph /me answer the result Intent carries (CallbackManager reads it back).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookLoginStandInActivity extends Activity {

    static final String ME = "facebook_me";

    /** The result of a login with the stand-in account. */
    public static Intent loginResult() {
        return new Intent().putExtra(ME, "{\"id\":\"100009000000001\",\"name\":\"Finn Facebook\","
                + "\"email\":\"finn.facebook@facebook.example\",\"gender\":\"male\",\"locale\":\"en_US\"}");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, loginResult());
        finish();
    }
}
