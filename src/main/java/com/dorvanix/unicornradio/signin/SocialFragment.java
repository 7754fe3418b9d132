/*
 * Sign-in base: a subclass calls initGoogle and initFB with its view and receives a map of profile
 * fields in socialLogin. Both flows come back through onActivityResult. Facebook results are
 * forwarded to the CallbackManager, and Google results are matched by RC_SIGN_IN. Either init
 * method does nothing if the layout lacks its button. Failures end in a short toast, and a
 * Facebook cancel does nothing.
 */
package com.dorvanix.unicornradio.signin;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.UserDataModel;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base of the login and sign-up screens: wires the Google and Facebook buttons and hands
 * the signed-in person to {@link #socialLogin(HashMap)} with the keys social_id, name,
 * social_type (UserDataModel.TYPE_*), profile_img and, when known, email.
 */
public abstract class SocialFragment extends Fragment {

    /**
     * Only activity results with this request code are read as Google sign-in.
     */
    private static final int RC_SIGN_IN = 147;

    /**
     * Stays null until initFB finds a LoginButton; onActivityResult checks for that before
     * forwarding.
     */
    private CallbackManager callbackManager;
    private GoogleSignInClient mGoogleSignInClient;

    abstract void socialLogin(HashMap<String, String> userInfo);

    void initGoogle(View view) {
        View googleButton = view.findViewById(R.id.sign_in_button);
        // If the button is missing or the fragment is detached, no client is made and no listener
        // is set.
        if (googleButton == null || getActivity() == null) {
            return;
        }
        // Asks for an ID token for the web client id, plus email and profile, so getEmail,
        // getDisplayName and getPhotoUrl can be filled.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the fragment so that the result arrives in this fragment's
                // onActivityResult.
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    void initFB(View view) {
        View button = view.findViewById(R.id.login_button);
        // The instanceof check also covers a missing button (null).
        if (!(button instanceof LoginButton)) {
            return;
        }
        callbackManager = CallbackManager.Factory.create();
        LoginButton facebookLoginButton = (LoginButton) button;
        // setFragment routes the Facebook login result to this fragment's onActivityResult, which
        // passes it to callbackManager.
        facebookLoginButton.setFragment(this);
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Once logged in, a Graph "me" request fetches the profile. No fields parameter is
                // set here, and facebookLogin treats every field as optional.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    facebookLogin(object);
                                } else {
                                    showSignInFailed();
                                }
                            }
                        });
                // Runs in the background; onCompleted is called when the response comes back, and
                // a null object shows the failure toast.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Log.w("Facebook_login", "Facebook sign in failed", error);
                showSignInFailed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to Facebook first, and then the Google request code is checked
        // separately.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed Google sign-in makes getResult throw. Unlike the silent
            // Facebook cancel, that shows the failure toast.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                googleLogin(account);
            } catch (Exception e) {
                Log.w("Google_login", "Google sign in failed", e);
                showSignInFailed();
            }
        }
    }

    private void googleLogin(GoogleSignInAccount account) {
        // The result can arrive after the fragment has detached. That case gets the toast path,
        // which itself checks for an activity.
        if (account == null || !isAdded()) {
            showSignInFailed();
            return;
        }
        HashMap<String, String> userInfo = new HashMap<String, String>();
        // Null account fields become "", so every value in the map is non-null. The email key is
        // added only when an email is known, so subclasses must check for it.
        userInfo.put(UserDataModel.SOCIAL_ID, account.getId() != null ? account.getId() : "");
        userInfo.put(UserDataModel.NAME, account.getDisplayName() != null ? account.getDisplayName() : "");
        userInfo.put(UserDataModel.SOCIAL_TYPE, UserDataModel.TYPE_GOOGLE);
        userInfo.put(UserDataModel.SOCIAL_IMAGE, account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");
        if (account.getEmail() != null && !account.getEmail().isEmpty()) {
            userInfo.put(UserDataModel.EMAIL, account.getEmail());
        }
        socialLogin(userInfo);
    }

    private void facebookLogin(JSONObject object) {
        // A detached fragment silently drops the Facebook profile, whereas the Google path shows a
        // toast.
        if (!isAdded()) {
            return;
        }
        String id = object.optString("id");
        HashMap<String, String> userInfo = new HashMap<String, String>();
        userInfo.put(UserDataModel.SOCIAL_ID, id);
        userInfo.put(UserDataModel.NAME, object.optString("name"));
        userInfo.put(UserDataModel.SOCIAL_TYPE, UserDataModel.TYPE_FB);
        userInfo.put(UserDataModel.SOCIAL_IMAGE, "https://graph.facebook.com/" + id + "/picture?type=normal");
        String email = object.optString("email");
        if (!email.isEmpty()) {
            userInfo.put(UserDataModel.EMAIL, email);
        }
        socialLogin(userInfo);
    }

    private void showSignInFailed() {
        // Callers include async callbacks that may run after the fragment has detached, so the
        // activity is checked before making the toast.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.social_sign_in_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
