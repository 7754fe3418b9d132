// Stand-in for Google Sign-In's sign-in screen: no Google account service here, so it signs in at once
// with the device's stand-in Google account, which the result Intent carries (GoogleSignIn reads it back).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoogleSignInStandInActivity extends Activity {

    static final String ID = "google_id", NAME = "google_name", EMAIL = "google_email", PHOTO = "google_photo";

    /** The result of a sign-in with the stand-in account. */
    public static Intent signInResult() {
        return new Intent().putExtra(ID, "117000000000000000001").putExtra(NAME, "Gwen Google")
                .putExtra(EMAIL, "gwen.google@gmail.example")
                .putExtra(PHOTO, "https://lh3.googleusercontent.example/gwen/photo.png");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, signInResult());
        finish();
    }
}
