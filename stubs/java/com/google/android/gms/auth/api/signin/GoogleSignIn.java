// Stand-in for Google Sign-In: GoogleSignIn. The account is the one the sign-in result Intent carries
// (GoogleSignInStandInActivity); a result without one (cancelled) is a failed Task (status 12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignInStandInActivity.ID) == null) {
            return Tasks.forException(new ApiException("12501: Google sign-in was cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(GoogleSignInStandInActivity.ID),
                data.getStringExtra(GoogleSignInStandInActivity.NAME), data.getStringExtra(GoogleSignInStandInActivity.EMAIL),
                data.getStringExtra(GoogleSignInStandInActivity.PHOTO)));
    }
}
