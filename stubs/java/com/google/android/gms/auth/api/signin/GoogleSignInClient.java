// Stand-in for Google Sign-In: GoogleSignInClient. Its sign-in intent opens
// GoogleSignInStandInActivity, which signs in with the stand-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, GoogleSignInStandInActivity.class);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
