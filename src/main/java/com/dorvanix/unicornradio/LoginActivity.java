/*
 * Signs a user in with email and password against a remote login endpoint, themes the form from
 * the stored design JSON, and remembers successful credentials for automatic sign-in. onClick
 * validates the form and calls login. login posts the credentials through the shared Volley queue
 * and drives one AlertHelper, which either becomes an error dialog or is dismissed before
 * saveUserInPrefs runs. saveUserInPrefs stores email, password and a first-login timestamp, then
 * opens the main screen and finishes this one. onResume calls getUserFromPrefs, which clears
 * stored data older than seven days or else replays login with the saved pair.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.FadingImageView;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Preference key for the timestamp of the first stored login; the auto-login expiry is
     * measured from it.
     */
    public static final String DATE_KEY="DATE_KEY";
    Button loginButton;
    EditText emailEditText;
    EditText passwordEditText;
    /**
     * These keys serve both the saved-instance Bundle and the SharedPreferences file.
     */
    public  static final String EMAIL_KEY = "EMAIL_KEY";
    public static final String PASSWORD_KEY = "PASSWORD_KEY";
    FadingImageView imageView;
    /**
     * Set to the signed-in email by saveUserInPrefs; empty until a login succeeds in this process.
     */
    public static String USER_EMAIL ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets may rotate while phones stay in portrait; rotation recreates the activity, which
        // is why the field contents are kept in onSaveInstanceState.
        if(Desing.isTabletDevice()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        setContentView(R.layout.login_137_layout);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        passwordEditText= (EditText) findViewById(R.id.passwordEditText);

        final TextView orderText = (TextView) findViewById(R.id.tvOrderText);
        // Only when the username string resource equals "137" does the form show the order text,
        // which opens the subscription page when tapped, and the combined PIN / password hint.
        if(getString(R.string.username).equals("137")) {
            String hint = getString(R.string.hint_pin) + " / " + getString(R.string.hint_password);
            passwordEditText.setHint(hint);

            orderText.setVisibility(View.VISIBLE);

            orderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl("http://subscriptions.example");
                }
            });
            orderText.setText("In order to use the app you need to buy your subscription at subscriptions.example");
        }

        loginButton = (Button) findViewById(R.id.loginButton);
        imageView = (FadingImageView) findViewById(R.id.bannerImageView);
        //****************************************SET BACKGROUND IMAGE UPDATE UI***************************//
        try {
            // Every call in this block comes after getString("logobanner"), so a design without
            // that key also leaves the default background and text colors, not just a missing
            // banner.
            JSONObject  preference = Desing.getJsonObject(Desing.getPreference());

                String url =preference.getString("logobanner");
            imageView.setImageUrl(url,AppController.getInstance().getImageLoader());

            findViewById(R.id.loginLinearLayout).setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));

            // Light mode uses black text and the light border button, dark mode white text and the
            // dark one, applied to both fields, the button and the order text.
            if(Desing.isLightMode()){
                emailEditText.setTextColor(Color.BLACK);
                passwordEditText.setTextColor(Color.BLACK);
                loginButton.setBackgroundResource(R.drawable.button_border_light);
                loginButton.setTextColor(Color.BLACK);
                orderText.setTextColor(Color.BLACK);
            }
            else{
                emailEditText.setTextColor(Color.WHITE);
                passwordEditText.setTextColor(Color.WHITE);
                loginButton.setBackgroundResource(R.drawable.button_border_dark);
                loginButton.setTextColor(Color.WHITE);
                orderText.setTextColor(Color.WHITE);
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }



        loginButton.setOnClickListener(this);
        // Restores what onSaveInstanceState stored when the activity is recreated; the Bundle is
        // null on a fresh start.
        if(savedInstanceState!=null){
            emailEditText.setText(savedInstanceState.getString(EMAIL_KEY,""));
            passwordEditText.setText(savedInstanceState.getString(PASSWORD_KEY,""));
        }

    }

    /**
     * Failures such as no app being able to handle the URL are caught and logged, and the screen
     * stays as it is.
     */
    private void openUrl(String url) {
        try{
          Intent in = new Intent(Intent.ACTION_VIEW);
          in.setData(Uri.parse(url));
          startActivity(in);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EMAIL_KEY,emailEditText.getText().toString());
        outState.putString(PASSWORD_KEY,passwordEditText.getText().toString());

    }

    /**
     * One dialog is reused for the whole login. login creates it as a spinner, the response then
     * dismisses it or switches it in place to an error, and onDestroy dismisses it if still
     * showing.
     */
    AlertHelper alertDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so a stored login that has not expired signs in again without
        // input.
        getUserFromPrefs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the window of the destroyed activity.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Validation runs on trimmed text: blank fields are rejected first, then a bad email format;
     * only input passing both reaches login, also trimmed.
     */
    @Override
    public void onClick(View view) {

        // 1: error dialog type
        if (emailEditText.getText().toString().trim().isEmpty() || passwordEditText.getText().toString().trim().isEmpty()) {
            new AlertHelper(this, 1).setTitleText("")
                    .setContentText(getString(R.string.message_email_or_password_missing))
                    .setConfirmText(getString(R.string.ok))
                    .setFontStyle(FontHelper.getRegularType())
                    .show();


            return;
        }



        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        if (!Pattern.compile(EMAIL_PATTERN).matcher(emailEditText.getText().toString().trim()).matches()) {
            new AlertHelper(this, 1).setTitleText("")
                    .setContentText(getString(R.string.error_email_invalid))
                    .setConfirmText(getString(R.string.ok))
                    .setFontStyle(FontHelper.getRegularType())
                    .show();
            return;
        }
          login(emailEditText.getText().toString().trim(),passwordEditText.getText().toString().trim());

    }

    /**
     * Expects user[0] to be the email and user[1] the password; both go out as form fields through
     * getParams. The request runs on the AppController queue, so the listeners are called later on
     * the main thread, not inside this call.
     */
    public void login(final String... user) {
        // 5: progress dialog type
        alertDialog = new AlertHelper(this, 5);
        alertDialog.getProgressHelper().setBarColor(Color.parseColor(Desing.getDesingColor("top_bar_color")));
        alertDialog.setTitleText("");
        alertDialog.setContentText(getString(R.string.message_singing_in));
        alertDialog.setFontStyle(FontHelper.getRegularType());
        alertDialog.setCancelable(false);
        alertDialog.show();
        StringRequest loginRequest = new StringRequest(StringRequest.Method.POST, "https://api.subscriptions.example/rest/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the activity began finishing is dropped and the
                // dialog is left alone.
                if (isFinishing())
                    return;
                try {
                    alertDialog.getProgressHelper().stopSpinning();
                    JSONObject userResponse = new JSONObject(response);
                    String message = userResponse.getString("message");
                    // Only the exact message "Invalid Login" counts as a rejection; any other
                    // message, whatever its text, is taken as success. A body that is not JSON or
                    // lacks "message" ends in the catch and shows the network alert.
                    if (message.equals("Invalid Login")) {
                        // changeAlertType(1) turns the spinner into the error dialog in place,
                        // with no confirm listener.
                        alertDialog.setTitleText("")
                                .setTitleText("")
                                .setContentText(getString(R.string.message_username_password_invalid))
                                .setConfirmText(getString(R.string.ok))
                                .setFontStyle(FontHelper.getRegularType())
                                .setConfirmClickListener(null)
                                .changeAlertType(1);
                    } else {
                        alertDialog.dismiss();
                       // Saves the same pair that was sent, which also moves on to the main
                       // screen.
                       saveUserInPrefs(user);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertDialog.setTitleText("")
                            .setContentText(getString(R.string.network_alert))
                            .setConfirmText(getString(R.string.ok))
                            .setFontStyle(FontHelper.getRegularType())
                            .setConfirmClickListener(null)
                            .changeAlertType(1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any transport or HTTP failure lands here and shows the network alert in the same
                // dialog.
                alertDialog.getProgressHelper().stopSpinning();
                alertDialog.setTitleText("")
                        .setContentText(getString(R.string.network_alert))
                        .setConfirmText(getString(R.string.ok))
                        .setFontStyle(FontHelper.getRegularType())
                        .setConfirmClickListener(null)
                        .changeAlertType(1);
            }
        }) {

            // Sent as the form-encoded request body, matching the Content-Type header below.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                 params.put("email", user[0]);
                 params.put("password", user[1]);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Connection", "keep-alive");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("User-Agent", "runscope/0.1");
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(loginRequest);

    }
    public void saveUserInPrefs(String... user) {
        // A private preferences file named after this class; getUserFromPrefs reads the same file.
        SharedPreferences sharedPreferences = getSharedPreferences(LoginActivity.class.getName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LoginActivity.EMAIL_KEY,user[0]);
        editor.putString(LoginActivity.PASSWORD_KEY, user[1]);
        // The date is written only when none is stored, so automatic logins do not move it. Expiry
        // therefore counts from the first sign-in until getUserFromPrefs clears the file.
        if(sharedPreferences.getString(DATE_KEY,"").equals(""))
        {
            editor.putString(DATE_KEY,new DateTime(DateTimeZone.getDefault()).toString());
        }
        // commit writes synchronously, so the values are stored before the next activity starts.
        editor.commit();
        USER_EMAIL = user[0];
        Intent intent=null;
        if(Desing.isTabletDevice()){
            intent = new Intent(this,TabletMainActivity.class);
        }else{
            intent = new Intent(this,PhoneMainActivity.class); // case for handset devices.
        }
        // The main screen opens at position 0, and finish removes the login screen so Back does
        // not return to it.
        intent.putExtra("position",0);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();

    }
    public void getUserFromPrefs() {
        SharedPreferences sharedPreferences = getSharedPreferences(LoginActivity.class.getName(), MODE_PRIVATE);
        String email = sharedPreferences.getString(EMAIL_KEY, "");
        String password = sharedPreferences.getString(LoginActivity.PASSWORD_KEY, "");
        String dateString = sharedPreferences.getString(DATE_KEY,"");
        // With no stored date nothing happens, so a first launch just shows the empty form.
        if(!dateString.isEmpty())
        {
            DateTime now = new DateTime(DateTimeZone.getDefault());
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            DateTime date = formatter.parseDateTime(dateString);
            // saved login expires after 7 days
            Period period = new Period(date,now,PeriodType.days());
            // PeriodType.days counts whole days only. At 6 days 23 hours the value is 6 and the
            // saved login is used; at 7 days it is 7 and the whole file, date included, is
            // cleared, so the next successful sign-in stores a fresh date.
            if(period.getDays()>=7)
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.commit();
                return;
            }
            // Both values must be present; the saved email is shown in its field while login runs
            // with the saved pair.
            if(!email.isEmpty() && !password.isEmpty())
            {
                emailEditText.setText(email);
                login(email,password);
            }

        }


    }


}
