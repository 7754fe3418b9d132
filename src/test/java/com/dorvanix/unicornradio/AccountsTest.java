/*
 * Robolectric tests drive the app's account screens against a local backend, then read what it
 * received and stored through BackendServer and AccountHandlers. The tests build activities, type
 * into views by id and click them. The click helpers idle the main looper for 100 ms so that
 * posted work, toasts and dialogs are in place before the next assertion. Alerts are read from the
 * latest dialog's alert_helper_content view, and screen changes are found with
 * AppDriver.nextStarted, which polls the shadow's started intents. The tests share static state
 * (the app authentication flag, CommonCode's current user and the Facebook login), so tearDown
 * resets it after each test.
 */
package com.dorvanix.unicornradio;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.UserDataModel;
import com.dorvanix.unicornradio.signin.AppLoginFragment;
import com.dorvanix.unicornradio.signin.AppSignUpFragment;
import com.facebook.FacebookLoginStandInActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInStandInActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import backend.AccountHandlers;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: the subscription login (always refused), the station's sign-up, sign-in, profile and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Runs after every test so the next one starts with app authentication off, no current user in
     * CommonCode and no Facebook login left over.
     */
    @After
    public void tearDown() {
        AccountHandlers.setAppAuthentication(false);
        CommonCode.getInstance().mainUserDataModel = null;
        LoginManager.getInstance().logOut();
    }

    // ------------------------------------------------------------ subscription login (account 137)

    @Test
    public void subscriptionLoginChecksInputThenIsRefused() throws Exception {
        // LoginActivity reads the design the splash would have saved, so the design is put into
        // preferences before the activity is built.
        loadDesign();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Login posts so far; comparing against this count later shows that neither rejected form
        // reached the server.
        int posts = BackendServer.received("login").size();
        // With both fields empty, the activity shows the missing-input alert instead of posting.
        click(login, R.id.loginButton);
        assertEquals(login.getString(R.string.message_email_or_password_missing), alertText());
        // This address fails the activity's email check, so the second alert is the invalid-email
        // one.
        type(login, R.id.emailEditText, "buyer@example");
        type(login, R.id.passwordEditText, "1234");
        click(login, R.id.loginButton);
        assertEquals(login.getString(R.string.error_email_invalid), alertText());
        // The count is unchanged, so both checks stopped the login before any request.
        assertEquals(posts, BackendServer.received("login").size());

        // Only the email changes; the password typed earlier stays in its field.
        type(login, R.id.emailEditText, "buyer@example.com");
        click(login, R.id.loginButton);
        String refused = login.getString(R.string.message_username_password_invalid);
        // The refusal arrives asynchronously, so waitFor lets the request and the main looper run
        // for up to 10 s until the alert shows.
        assertTrue(AppDriver.waitFor(() -> refused.equals(alertText()), 10000));
        assertEquals("buyer@example.com", last("login").get("email"));
        // No activity was started, so a refused login leaves the user on this screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedSubscriptionLoginExpiresAfterSevenDaysElseIsTriedAndRefused() throws Exception {
        // The design is needed here too, because the activity is built twice in this test.
        loadDesign();
        // The activity keeps its saved login in preferences named after its class, opened with
        // mode 0 (private).
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.class.getName(), 0);
        int posts = BackendServer.received("login").size();
        // storeLogin backdates by the given days plus one minute, so this login is just over seven
        // days old. Building the activity clears it, leaving the preferences empty.
        storeLogin(prefs, 7);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(prefs.getAll().isEmpty());
        // Gives any asynchronous login half a second to show up before the count is compared.
        AppDriver.idle(500);
        assertEquals(posts, BackendServer.received("login").size());

        // Six days and a minute old is still within the limit, so the activity posts the stored
        // email on its own and gets the refusal.
        storeLogin(prefs, 6);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String refused = login.getString(R.string.message_username_password_invalid);
        assertTrue(AppDriver.waitFor(() -> refused.equals(alertText()), 10000));
        assertEquals("old@buyer.com", last("login").get("email"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ------------------------------------------------------------ the station's accounts

    @Test
    public void signUpChecksTheFormAndCreatesTheAccount() throws Exception {
        // signInSplash turns app authentication on and waits until the splash shows its sign-up
        // and sign-in tabs.
        SplashActivity splash = signInSplash();
        View form = fragment(splash, AppSignUpFragment.class).getView();
        type(form, R.id.input_fullname, "Nina New");
        type(form, R.id.input_email, "nina@new.example");
        // The form rejects "short" and a repeat that differs, and each of the two fields gets an
        // error set.
        type(form, R.id.input_password, "short");
        type(form, R.id.input_repassword, "other1");
        click(form, R.id.btnSignUp);
        assertNotNull(((EditText) form.findViewById(R.id.input_password)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.input_repassword)).getError());
        // With matching values the form accepts, sign-up opens UserDetailActivity so the profile
        // can be completed.
        type(form, R.id.input_password, "longenough");
        type(form, R.id.input_repassword, "longenough");
        click(form, R.id.btnSignUp);
        assertNotNull(AppDriver.nextStarted(splash, UserDetailActivity.class, 10000));
        // The account is read back from the backend store and the user from preferences, which
        // shows the sign-up both reached the server and was kept locally.
        assertEquals("Nina New", AccountHandlers.account("nina@new.example").getString("name"));
        assertEquals("nina@new.example", new JSONObject(UserDataModel.getUserDataPreference()).getString("email"));
    }

    @Test
    public void signInGoesOnOrShowsTheErrorAndForgotPasswordAnswers() throws Exception {
        SplashActivity splash = signInSplash();
        View form = fragment(splash, AppLoginFragment.class).getView();
        // A wrong password for a known account must end in an alert, not a new screen; the wait
        // polls for up to 10 s because the request is answered off the main thread.
        type(form, R.id.input_email, "lena@listener.example");
        type(form, R.id.input_password, "wrong1");
        click(form, R.id.login_email_button);
        assertTrue(AppDriver.waitFor(() -> "Invalid email or password".equals(alertText()), 10000));

        // Forgot-password uses whatever the email field holds, so the same form answers
        // differently for a registered and an unregistered address.
        click(form, R.id.btnForgotPassword);
        assertTrue(AppDriver.waitFor(() -> "We have sent you an email to reset your password".equals(alertText()), 10000));
        type(form, R.id.input_email, "nobody@listener.example");
        click(form, R.id.btnForgotPassword);
        assertTrue(AppDriver.waitFor(() -> "No account is registered with this email".equals(alertText()), 10000));

        // With the right password the app goes on to PhoneMainActivity, CommonCode holds the
        // signed-in user with the city from the backend, and the user data is kept in preferences.
        type(form, R.id.input_email, "lena@listener.example");
        type(form, R.id.input_password, "secret12");
        click(form, R.id.login_email_button);
        assertNotNull(AppDriver.nextStarted(splash, PhoneMainActivity.class, 10000));
        assertEquals("Vienna", CommonCode.getInstance().mainUserDataModel.city);
        assertNotNull(UserDataModel.getUserDataPreference());
    }

    @Test
    public void networkErrorAfterTheSignInScreenLeftIsDropped() {
        SplashActivity splash = signInSplash();
        AppLoginFragment login = fragment(splash, AppLoginFragment.class);
        type(login.getView(), R.id.input_email, "lena@listener.example");
        type(login.getView(), R.id.input_password, "secret12");
        // With the backend not answering, the click's request fails. The fragment is removed at
        // once, so the failure comes back with no activity attached.
        BackendServer.setAnswering(false);
        // The finally block turns answering back on even if a step throws, so later tests get a
        // working backend.
        try {
            login.getView().findViewById(R.id.login_email_button).performClick();
            login.getFragmentManager().beginTransaction().remove(login).commitNow();
            AppDriver.idle(3000);     // the 503 arrives after the screen left
        } finally {
            BackendServer.setAnswering(true);
        }
        // Reaching this point with no exception and a detached fragment shows the late error was
        // dropped.
        assertNull(login.getActivity());
    }

    @Test
    public void googleAndFacebookSignInWithTheAccountTheResultCarries() throws Exception {
        SplashActivity splash = signInSplash();
        View form = fragment(splash, AppLoginFragment.class).getView();
        // The Google button starts the sign-in activity; returnResult runs that activity and hands
        // its result back to the splash.
        click(form, R.id.sign_in_button);
        returnResult(splash, GoogleSignInStandInActivity.class);
        assertNotNull(AppDriver.nextStarted(splash, UserDetailActivity.class, 10000));
        // The posted social id and email are the ones the sign-in result carries, and the user
        // model takes the name from it.
        assertEquals("117000000000000000001", last("process_app_login.php").get("social_id"));
        assertEquals("gwen.google@gmail.example", last("process_app_login.php").get("email"));
        assertEquals("Gwen Google", CommonCode.getInstance().mainUserDataModel.name);

        // The Google user is cleared so the second sign-in starts with no saved user.
        UserDataModel.clearUser();
        SplashActivity second = signInSplash();
        // Here the Facebook button is taken from the sign-up tab, while Google's came from the
        // login tab.
        click(fragment(second, AppSignUpFragment.class).getView(), R.id.login_button);
        returnResult(second, FacebookLoginStandInActivity.class);
        assertNotNull(AppDriver.nextStarted(second, UserDetailActivity.class, 10000));
        // The newest post to the social login endpoint, which now comes from the Facebook sign-in.
        Map<String, String> post = last("process_app_login.php");
        assertEquals("fb", post.get("social_type"));
        assertEquals("Finn Facebook", post.get("name"));
        // The Facebook account is created in the backend store under the email the result carries.
        assertEquals("finn.facebook@facebook.example", AccountHandlers.account("finn.facebook@facebook.example").getString("email"));
    }

    @Test
    public void profileAsksForEachFieldThenSavesAndIsKept() throws Exception {
        JSONObject max = AccountHandlers.account("max@listener.example");
        // The profile screen edits CommonCode's current user, so it is set before the activity is
        // built.
        CommonCode.getInstance().mainUserDataModel = new UserDataModel(max);
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        assertEquals("Max Newbie", ((TextView) detail.findViewById(R.id.etName)).getText().toString());
        // Save checks the fields one at a time, in the order gender, city, birthday and country,
        // and toasts the first one missing. Each following step fills one field and saves again to
        // reach the next.
        click(detail, R.id.btnSave);
        assertEquals("Gender is missing", ShadowToast.getTextOfLatestToast());

        click(detail, R.id.etGender);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        click(detail, R.id.btnSave);
        assertEquals("City is missing", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.etCity, "Graz");
        click(detail, R.id.btnSave);
        assertEquals("Birthday is missing", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.etbday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May, which is why the kept birthday reads
        // 05/17/1990.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date callback update the field before Save runs.
        AppDriver.idle(100);
        click(detail, R.id.btnSave);
        assertEquals("Country is missing", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.etCountry);
        // The country picker is a dialog fragment tagged COUNTRY_PICKER; findList returns the
        // first ListView among the direct children of its root view.
        ListView countries = findList((ViewGroup) ((android.support.v4.app.DialogFragment) detail.getSupportFragmentManager()
                .findFragmentByTag("COUNTRY_PICKER")).getView());
        // Scans every row and clicks the one whose item text is Austria.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Austria".equals(String.valueOf(countries.getItemAtPosition(i))))
                countries.performItemClick(null, i, i);
        }

        // An 8x8 PNG written to a temporary file serves as the picked photo.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Storage permission is granted first; with it, the photo tap starts the chooser that the
        // next line reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(detail, R.id.imvUserProfile);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The chooser's result carries the temporary file's URI, as if the user had picked it.
        shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // With all four fields and the photo set, Save stores the profile and opens
        // PhoneMainActivity.
        click(detail, R.id.btnSave);
        assertNotNull(AppDriver.nextStarted(detail, PhoneMainActivity.class, 10000));
        JSONObject kept = AccountHandlers.account("max@listener.example");
        assertEquals("Male|Graz|Austria|05/17/1990", kept.getString("gender") + "|" + kept.getString("city") + "|"
                + kept.getString("country") + "|" + kept.getString("birthday"));
        // The uploaded photo appears in the kept account as a URL ending in /profile/2.png.
        assertTrue(kept.getString("photo_url").endsWith("/profile/2.png"));
        // The copy kept in preferences has the same birthday format as the backend's.
        assertEquals("05/17/1990", new JSONObject(UserDataModel.getUserDataPreference()).getString("birthday"));
    }

    @Test
    public void logoutClearsTheUserAndReturnsToTheSignInTabs() throws Exception {
        // With app authentication on and a saved user, startApp can follow the splash straight to
        // PhoneMainActivity.
        AccountHandlers.setAppAuthentication(true);
        UserDataModel.saveUser(AccountHandlers.account("lena@listener.example"));
        PhoneMainActivity main = AppDriver.startApp(PhoneMainActivity.class);
        // Logout clears the saved user and starts SplashActivity. The splash built from that
        // intent must show its sign-in container again, which may take up to 60 s of polling.
        assertTrue(AppDriver.openMenuItem(main, "Logout"));
        assertNull(UserDataModel.getUserDataPreference());
        Intent splash = AppDriver.nextStarted(main, SplashActivity.class, 5000);
        assertNotNull(splash);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertTrue(AppDriver.waitFor(() -> again.findViewById(R.id.container).getVisibility() == View.VISIBLE, 60000));
    }

    // ------------------------------------------------------------ helpers

    private static SplashActivity signInSplash() {
        // The sign-in tabs appear only with app authentication on. The 60 s allows time for the
        // splash to load the station's files first.
        AccountHandlers.setAppAuthentication(true);
        SplashActivity splash = AppDriver.startSplash().get();
        // The wait also requires the sign-up fragment with a view, because callers read its form
        // straight after.
        assertTrue(AppDriver.waitFor(() -> splash.findViewById(R.id.container).getVisibility() == View.VISIBLE
                && fragment(splash, AppSignUpFragment.class) != null, 60000));
        return splash;
    }

    /**
     * Returns the first fragment of the type that has a view, or null. A fragment without a view
     * is skipped because callers call getView at once.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null)
                return type.cast(fragment);
        }
        return null;
    }

    /** Lets the stand-in sign-in screen the activity started run, and hands its result back. */
    private static void returnResult(Activity from, Class<? extends Activity> screen) {
        // The caller must have started the screen within 5 s, else the assertion fails here.
        // Afterwards 300 ms of idling lets the caller handle the result.
        Intent started = AppDriver.nextStarted(from, screen, 5000);
        assertNotNull(started);
        Activity signIn = Robolectric.buildActivity(screen, started).setup().get();
        shadowOf(from).receiveResult(started, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        AppDriver.idle(300);
    }

    /** The design the splash saved before it opened LoginActivity (account 137). */
    private static void loadDesign() throws Exception {
        // Reads the design JSON as UTF-8 from the stubs folder, relative to the working directory,
        // and saves it in the app's preferences.
        Desing.saveInPrefrecenc(new String(java.nio.file.Files.readAllBytes(new File("stubs/backend/design.json").toPath()), "UTF-8"));
    }

    private static void storeLogin(SharedPreferences prefs, int daysAgo) {
        // The date is a Joda DateTime string in the default zone, moved back daysAgo days plus one
        // minute; the extra minute puts 7 just past seven days.
        prefs.edit().putString(LoginActivity.EMAIL_KEY, "old@buyer.com").putString(LoginActivity.PASSWORD_KEY, "4321")
                .putString(LoginActivity.DATE_KEY, new DateTime(DateTimeZone.getDefault()).minusDays(daysAgo).minusMinutes(1).toString())
                .commit();
    }

    /**
     * The most recent post to the endpoint as a field map; throws if the endpoint got none.
     */
    private static Map<String, String> last(String endpoint) {
        java.util.List<Map<String, String>> posts = BackendServer.received(endpoint);
        return posts.get(posts.size() - 1);
    }

    /**
     * Returns null when no dialog was shown or the latest one lacks the alert content view, so
     * waitFor conditions stay false until the alert appears.
     */
    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null ? null : (TextView) dialog.findViewById(R.id.alert_helper_content);
        return content == null ? null : content.getText().toString();
    }

    /**
     * Checks only the group's direct children; returns null if none is a ListView.
     */
    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView)
                return (ListView) group.getChildAt(i);
        }
        return null;
    }

    /**
     * Setting text needs no idling, unlike a click.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /**
     * Idles 100 ms after the click so posted work, toasts and dialogs are in place for the next
     * assertion.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppDriver.idle(100);
    }

    /**
     * Same as the activity version, but finds the view inside a fragment's layout.
     */
    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        AppDriver.idle(100);
    }
}
