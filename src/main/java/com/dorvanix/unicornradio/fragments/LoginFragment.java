/*
 * Signs the user in to the chat through Facebook or Google, or through the stored user in
 * CommonCode, and then opens ChatFragment. onCreateView creates the Facebook CallbackManager and
 * calls initViews, which styles the views and then runs initFacebook and initGoogle. Every sign-in
 * path builds the same map of profile fields, saves name, image and id with
 * Chat.saveUserInPreference, posts the map with Chat.postUserToServer and pushes a ChatFragment.
 * That ChatFragment carries a flag naming the provider. onActivityResult passes each result to the
 * Facebook CallbackManager and handles the Google result under RC_SIGN_IN.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Chat;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.UserDataModel;
import com.dorvanix.unicornradio.font.FontHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code for the Google sign-in intent; onActivityResult compares it to decide whether
     * the result belongs to the Google flow.
     */
    public static final int RC_SIGN_IN = 147;
    /**
     * Created in onCreateView before initViews, because initFacebook registers the login button
     * callback against it and onActivityResult forwards every result to it.
     */
    CallbackManager callbackManager;
    /**
     * Holds the current Facebook token; set in initFacebook and afterwards overwritten by the
     * tracker whenever the token changes.
     */
    AccessToken accessToken;
    /**
     * Only created when CommonCode has no main user model, so it can stay null; onDestroy checks
     * it before stopping it.
     */
    AccessTokenTracker accessTokenTracker;
    TextView loginTitleTextView;
    LoginButton facebookLoginButton;
    TableRow googleRow, facebookRow;
    ImageView titleDividerImageView, facebookDividerImageView;

    /**
     * Stays null if initGoogle ran while the fragment had no activity; onClick then ignores taps
     * on the Google button.
     */
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tracker only exists when no user was already logged in
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_layout, container, false);

        // Must run before initViews, since initFacebook inside it registers the callback on this
        // manager.
        callbackManager = CallbackManager.Factory.create();
        initViews(view);

        // Without this, onCreateOptionsMenu is not called and the menu items are left untouched.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Builds sign-in options that ask for an ID token for the web client id, the email and the
     * basic profile, then creates the client that onClick uses to start sign-in.
     */
    public void initGoogle() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        // getActivity can be null when the fragment is detached; the client is then left unset
        // rather than built on a null context.
        if (getActivity() != null)
            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every request code, because the Facebook LoginButton is bound to this
        // fragment and delivers its login result through this method.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {

            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            GoogleSignInAccount account;
            try {
                // getResult throws ApiException when sign-in failed or was cancelled; the catch
                // shows a generic toast and logs the error, and no profile is posted.
                account = task.getResult(ApiException.class);
                loginProfileInformationAuthWithGoogle(account);
                // Signed in successfully, show authenticated UI.
            } catch (Exception e) {
                Log.w("Google_login", "Google sign in failed", e);
                Toast.makeText(getActivity(), R.string.text_something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Tablets keep the menu as it is. On phones the first three items are hidden and disabled
        // and the fourth is shown, so the menu must hold at least four items or getItem throws.
        if (Desing.isTabletDevice()) return;

        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);

        menu.getItem(3).setVisible(true);
    }

    public void initViews(View view) {
        // The title view uses the chatTitleTextView id from login_layout; all these ids must exist
        // in that layout or the casts and later calls fail.
        loginTitleTextView = (TextView) view.findViewById(R.id.chatTitleTextView);
        facebookRow = (TableRow) view.findViewById(R.id.facebookTableRow);
        googleRow = (TableRow) view.findViewById(R.id.googleTableRow);
        titleDividerImageView = (ImageView) view.findViewById(R.id.titleDividerImageView);
        facebookDividerImageView = (ImageView) view.findViewById(R.id.facebbokDividerImageView);
        FontHelper.applyRegularFontOnTextView(loginTitleTextView);

        // Light mode gets dark grey title text and dark mode light grey; the divider images are
        // swapped only on tablets.
        if (Desing.isLightMode()) {
            loginTitleTextView.setTextColor(Color.DKGRAY);

            if (Desing.isTabletDevice()) {
                titleDividerImageView.setImageResource(R.mipmap.light_devider);
                facebookDividerImageView.setImageResource(R.mipmap.light_devider);

            }
        } else {
            loginTitleTextView.setTextColor(Color.LTGRAY);

            if (Desing.isTabletDevice()) {
                titleDividerImageView.setImageResource(R.mipmap.dark_devider);
                facebookDividerImageView.setImageResource(R.mipmap.dark_devider);
            }
        }

        if (!Desing.isTabletDevice()) {
            // Phones colour the whole view from the design value "background_color";
            // Color.parseColor throws IllegalArgumentException if that value is not a parsable
            // colour.
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

        // Must be found before initFacebook, which binds this button to the fragment and registers
        // its callback.
        facebookLoginButton = (LoginButton) view.findViewById(R.id.login_button);

        // The Google button is routed to this fragment's onClick, which starts the sign-in intent.
        view.findViewById(R.id.sign_in_button).setOnClickListener(this);

        initFacebook();
        initGoogle();
    }

    public void initFacebook() {

        // Binding the button to the fragment makes the Facebook login activity return its result
        // to this fragment's onActivityResult.
        facebookLoginButton.setFragment(this);
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                Profile profile = Profile.getCurrentProfile();

                // After a successful login the profile is fetched asynchronously with the new
                // token; the callback passes it on only when the returned JSON object is not null.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) getFacebookProfileInformation(object);
                            }
                        });

                request.executeAsync();

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        // With no stored main user, a returning Facebook user whose token is still valid is logged
        // in without tapping the button. With a stored user and app authentication enabled, the
        // fragment goes straight to chat. A stored user with authentication disabled triggers
        // neither path.
        if (CommonCode.getInstance().mainUserDataModel == null) {
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(
                        AccessToken oldAccessToken,
                        AccessToken currentAccessToken) {
                    // Only records the new token; a token change alone does not start a profile
                    // request.
                    accessToken = currentAccessToken;
                }
            };

            accessToken = AccessToken.getCurrentAccessToken();

            // A missing or expired token skips the automatic profile fetch, leaving the user to
            // log in with the button.
            if (accessToken != null && !accessToken.isExpired()) {
                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                if (object != null) getFacebookProfileInformation(object);
                            }
                        });

                request.executeAsync();
            }
        } else if (CommonCode.getInstance().appAuthenticationEnabled()) {
            loginWithEmailMainScreen();
        }
    }

    /**
     * Maps the Graph JSON to the server's profile keys, using an empty string for any absent
     * field, and sets profile_type to "0" for this path.
     */
    public void getFacebookProfileInformation(JSONObject object) {

        // The Graph callback arrives asynchronously and may come after the fragment is detached;
        // continuing would reach getFragmentManager without a host.
        if (!isAdded()) return;

        HashMap<String, String> person = new HashMap<String, String>();

        try {
            person.put("profile_id", (object.has("id")) ? object.getString("id") : "");
            person.put("profile_type", "0");

            // The image URL is the Graph picture endpoint for profile_id with type=normal. It is
            // built after profile_id is stored so that get returns the id; with no id in the JSON
            // the id segment is empty.
            person.put("profile_img", "https://graph.facebook.com/" + person.get("profile_id") + "/picture?type=normal");

            // If location exists but has no "name", getString throws JSONException. The catch
            // below then skips the save, the post and the switch to chat.
            if (object.has("location"))
                person.put("country", object.getJSONObject("location").getString("name"));
            else person.put("country", "");

            person.put("name", (object.has("name") ? object.getString("name") : ""));
            person.put("gender", (object.has("gender") ? object.getString("gender") : ""));
            person.put("language", (object.has("locale") ? object.getString("locale") : ""));
            person.put("birth", (object.has("birthday") ? object.getString("birthday") : ""));

            // user_id is the app's username string resource, not a value from the provider.
            person.put("user_id", AppController.getInstance().getString(R.string.username));

            // Only name, image and id are saved locally; the other fields go to the server alone.
            Chat.saveUserInPreference(person.get("name"), person.get("profile_img"), person.get("profile_id"));
            Chat.postUserToServer(person);

            // The FACEBOOK_IS_LOGGED_IN flag in the arguments tells ChatFragment which provider
            // signed in.
            ChatFragment chatFragment = new ChatFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("FACEBOOK_IS_LOGGED_IN", true);
            chatFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            // Tablets replace the content of mainFrameLayout, while phones add ChatFragment on top
            // of this fragment. Both paths push onto the "MENU_STACK" back stack, so Back returns
            // to login.
            if (Desing.isTabletDevice()) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, chatFragment, ChatFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.mainFrameLayout, chatFragment, ChatFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            }

        } catch (JSONException e) {
            // A JSON error is only printed; the user stays on the login screen with nothing saved
            // or posted.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the Google button is routed here; the Facebook button handles its own clicks.
        if (view.getId() == R.id.sign_in_button) {
            if (mGoogleSignInClient != null) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }
    }

    /**
     * Builds the profile from the Google account with profile_type "2", using empty strings for
     * null id, photo or name. Then it saves and posts the profile and opens chat with
     * GOOGLE_IS_LOGGED_IN.
     */
    private void loginProfileInformationAuthWithGoogle(GoogleSignInAccount account) {
        try {

            if (account != null) {
                HashMap<String, String> person = new HashMap<String, String>();
                person.put("profile_id", (account.getId() != null ? account.getId() : ""));
                person.put("profile_type", "2");
                person.put("profile_img", (account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : ""));
                person.put("name", (account.getDisplayName() != null ? account.getDisplayName() : ""));
                // Saved before the blank fields are added; only name, image and id go to
                // preferences.
                Chat.saveUserInPreference(person.get("name"), person.get("profile_img"), person.get("profile_id"));

                //we don't have these fields yet in google sign in. So just put blank or not put them on map at all
                person.put("gender", "");
                person.put("birth", "");
                person.put("country", "");
                person.put("language", "");

                person.put("user_id", AppController.getInstance().getString(R.string.username));
                Chat.postUserToServer(person);

                ChatFragment chatFragment = new ChatFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("GOOGLE_IS_LOGGED_IN", true);
                chatFragment.setArguments(bundle);
                // Same transaction choice as the Facebook path: replace on tablets, add on phones,
                // both on the "MENU_STACK" back stack.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                if (Desing.isTabletDevice()) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                            R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, chatFragment, ChatFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                            R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.mainFrameLayout, chatFragment, ChatFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
                }

            } else {
                // A null account shows a toast and does not move to chat.
                Toast.makeText(getActivity(), R.string.message_person_information_is_null, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure while posting or committing the transaction is only printed, so the user
            // stays on this screen.
            e.printStackTrace();
        }
    }

    /**
     * Uses the main user model already held in CommonCode. profile_type defaults to "1" with the
     * Facebook flag and becomes "2" with the Google flag when socialType equals "google", ignoring
     * case. For example, "Google" gives "2", while null or any other value gives "1".
     */
    private void loginWithEmailMainScreen() {
        if (CommonCode.getInstance().mainUserDataModel != null) {
            // Refreshes the photo URL before profileURL is read into the map below.
            CommonCode.getInstance().mainUserDataModel.updatePhotoURL();
            String social_id = "1";
            Bundle bundle = new Bundle();

            if (CommonCode.getInstance().mainUserDataModel.socialType != null) {
                if (CommonCode.getInstance().mainUserDataModel.socialType.equalsIgnoreCase("google")) {
                    bundle.putBoolean("GOOGLE_IS_LOGGED_IN", true);
                    social_id = "2";
                }
            }

            if (social_id.equalsIgnoreCase("1"))
                bundle.putBoolean("FACEBOOK_IS_LOGGED_IN", true);

            HashMap<String, String> person = new HashMap<String, String>();
            // userID, profileURL and name are stored as they are and may be null, unlike gender
            // and country, which fall back to empty strings.
            person.put("profile_id", CommonCode.getInstance().mainUserDataModel.userID);
            person.put("profile_type", social_id);
            person.put("profile_img", CommonCode.getInstance().mainUserDataModel.profileURL);
            person.put("name", CommonCode.getInstance().mainUserDataModel.name);
            Chat.saveUserInPreference(person.get("name"), person.get("profile_img"), person.get("profile_id"));

            person.put("gender", (CommonCode.getInstance().mainUserDataModel.gender != null ? CommonCode.getInstance().mainUserDataModel.gender : ""));
            person.put("birth", "");// we don't have date of birth info in login and registration.
            person.put("country", (CommonCode.getInstance().mainUserDataModel.country != null ? CommonCode.getInstance().mainUserDataModel.country : ""));
            person.put("language", "");// we don't have language info in login and registration

            person.put("user_id", AppController.getInstance().getString(R.string.username));
            Chat.postUserToServer(person);

            ChatFragment chatFragment = new ChatFragment();
            chatFragment.setArguments(bundle);
            // Same transaction choice as the other paths, using the provider flag chosen above.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            if (Desing.isTabletDevice()) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, chatFragment, ChatFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.mainFrameLayout, chatFragment, ChatFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            }

        }

    }
}
