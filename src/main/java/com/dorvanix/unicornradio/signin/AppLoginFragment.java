/*
 * Shows the email and password sign-in screen, checks the typed email against a regex, and posts
 * either credentials or social profile fields to the backend login endpoint through the app's
 * Volley queue. A second path sends a password-reset request for the typed email. Before each
 * request a blocking progress dialog is stored in the shared alertDialog field, and the response
 * callbacks turn that same dialog into a success or error message. A DATA_FOUND login reply goes
 * to saveUserAndMove, which stores the user and opens either the user-detail screen or the home
 * screen.
 */
package com.dorvanix.unicornradio.signin;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.UserDataModel;
import com.dorvanix.unicornradio.helper.AlertHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLoginFragment extends SocialFragment {

    public static final String USER_DATA = "USER_DATA";

    Button loginButton;
    /**
     * Dialog for the request in flight. Every callback and onAlertHelperClickListener read this
     * field when they run, not the value it had when the request began, so starting a new request
     * replaces the dialog that earlier callbacks will touch.
     */
    AlertHelper alertDialog;
    EditText emailEditText, passwordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up here, before updateColor runs, because updateColor reads the
        // emailEditText and passwordEditText fields and needs them assigned.
        View view = inflater.inflate(R.layout.app_login_frg_layout, container, false);

        emailEditText = (EditText) view.findViewById(R.id.input_email);
        passwordEditText = (EditText) view.findViewById(R.id.input_password);


        loginButton = (Button) view.findViewById(R.id.login_email_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUser();
            }
        });

        //Button
        Button forgotPasswordButton = (Button) view.findViewById(R.id.btnForgotPassword);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPasswordUser();
            }
        });

        //Google
        initGoogle(view);
        initFB(view);

        updateColor(view);
        return view;
    }


    /**
     * Applies the configured text, field-background and placeholder colors from the shared app
     * configuration. Color.parseColor throws on a string it cannot read, and all steps share one
     * try block. A bad textColor therefore also leaves the background and hint colors unset, and
     * the exception is only printed.
     */
    private void updateColor(View view) {
        try {
            //Color
            int color = Color.parseColor(CommonCode.getInstance().appConfiguration.textColor);
            TextView termsTextView = (TextView) view.findViewById(R.id.terms);

            //Text Color
            emailEditText.setTextColor(color);
            passwordEditText.setTextColor(color);
            termsTextView.setTextColor(color);

            int background = Color.parseColor(CommonCode.getInstance().appConfiguration.textBackground);
            View viewPassword = view.findViewById(R.id.lyPassword);
            View viewEmail = view.findViewById(R.id.lyEmail);
            viewEmail.setBackgroundColor(background);
            viewPassword.setBackgroundColor(background);

            //HINT COLOR
            int placeHolder = Color.parseColor(CommonCode.getInstance().appConfiguration.textPlaceholder);
            emailEditText.setHintTextColor(placeHolder);
            passwordEditText.setHintTextColor(placeHolder);
        } catch (Exception ec) {
            ec.printStackTrace();
        }

    }

    private void forgotPasswordUser() {

        if (emailEditText.getText().toString().trim().isEmpty()) {
            new AlertHelper(getActivity(), AlertHelper.ERROR_TYPE)
                    .setTitleText("")
                    .setContentText(getString(R.string.error_email_invalid))
                    .setConfirmText(getString(R.string.ok))
                    .show();
        } else {
            // The local part allows letters, digits, underscore, hyphen and plus, with optional
            // dot-separated segments. The domain is one label plus optional dotted labels and must
            // end in an alphabetic part of two or more letters.
            String PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            Pattern pattern = Pattern.compile(PATTERN);
            Matcher matcher = pattern.matcher(emailEditText.getText().toString().trim());
            if (!matcher.matches()) {
                new AlertHelper(getActivity(), AlertHelper.ERROR_TYPE)
                        .setTitleText("")
                        .setContentText(getString(R.string.error_email_invalid))
                        .setConfirmText(getString(R.string.ok))
                        .show();
            } else {
                forgotEmailRequest(emailEditText.getText().toString().trim());
            }
        }


    }


    /**
     * Sends a GET carrying the app's username resource and the email, and keeps a non-cancelable
     * progress dialog up until Volley calls back. An EMAIL_SENT result clears the email field and
     * turns the dialog into a success message. Any other result code shows the server's message as
     * an error.
     */
    private void forgotEmailRequest(String email) {
        alertDialog = new AlertHelper(getActivity(), AlertHelper.PROGRESS_TYPE);
        alertDialog.getProgressHelper().setBarColor(Color.parseColor(Desing.getDesingColor("top_bar_color")));
        alertDialog.setTitleText("");
        alertDialog.setContentText("Sending...");
        alertDialog.setCancelable(false);
        alertDialog.show();

        String params = "?user_id=" + Uri.encode(getString(R.string.username)) + "&email=" + Uri.encode(email);
        String url = "https://www.app-backend.example/account/reset-password.php" + params;


        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Making the dialog cancelable again lets the user close it whichever
                            // branch follows.
                            alertDialog.getProgressHelper().stopSpinning();
                            alertDialog.setCancelable(true);
                            String errorMessage = null;
                            // A body that is not JSON, or that lacks either key, throws
                            // JSONException here. The exception is swallowed and errorMessage
                            // stays null, so control falls through to the Failed toast, with the
                            // dialog still on screen and its spinner stopped.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String resultCode = jsonObject.getString(JSONKeys.RESULT_CODE);
                                String resultMessage = jsonObject.getString(JSONKeys.RESULT_MESSAGE);
                                if ("EMAIL_SENT".equals(resultCode)) {
                                    if (emailEditText != null) {
                                        emailEditText.setText("");
                                    }
                                    if (resultMessage != null) {
                                        alertDialog.setTitleText("")
                                                .setTitleText("")
                                                .setContentText(resultMessage)
                                                .setConfirmText(getString(R.string.ok))
                                                .setConfirmClickListener(onAlertHelperClickListener)
                                                .changeAlertType(AlertHelper.SUCCESS_TYPE);
                                    }
                                    // Returning here keeps the Failed toast below from also
                                    // appearing on success.
                                    return;
                                } else {
                                    errorMessage = resultMessage;
                                }
                            } catch (JSONException e) {

                            }
                            // Reached for any result code other than EMAIL_SENT. The server's own
                            // text is shown, and the confirm button dismisses the dialog through
                            // onAlertHelperClickListener.
                            if (errorMessage != null) {
                                alertDialog.setTitleText("")
                                        .setTitleText("")
                                        .setContentText(errorMessage)
                                        .setConfirmText(getString(R.string.ok))
                                        .setConfirmClickListener(onAlertHelperClickListener)
                                        .changeAlertType(AlertHelper.ERROR_TYPE);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached only when parsing failed or an exception was caught, since both
                        // message branches return first.
                        Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The fragment may have been detached while the request was in flight.
                        // getString needs an attached fragment, so the callback exits before
                        // touching the dialog.
                        if (!isAdded()) {
                            return;
                        }
                        alertDialog.getProgressHelper().stopSpinning();
                        alertDialog.setCancelable(true);
                        alertDialog.setTitleText("")
                                .setContentText(getString(R.string.network_alert))
                                .setConfirmText(getString(R.string.ok))
                                .setConfirmClickListener(onAlertHelperClickListener)
                                .changeAlertType(AlertHelper.ERROR_TYPE);
                    }
                }) {
            // Volley reads getParams only to build a request body, so for this GET the empty map
            // adds nothing. The query string carries both fields.
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();

                return params;
            }

            // The same three fixed headers go on every request from this screen. The form
            // Content-Type matches the encoding Volley uses when it turns getParams into a body.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Connection", "keep-alive");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-Agent", "runscope/0.1");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Both fields must be non-empty after trimming, and the email must then match the same pattern
     * as the reset path. A password made only of spaces counts as missing, and surrounding spaces
     * are stripped from both values before they are sent.
     */
    private void loginUser() {

        if (emailEditText.getText().toString().trim().isEmpty() || passwordEditText.getText().toString().trim().isEmpty()) {
            new AlertHelper(getActivity(), AlertHelper.ERROR_TYPE)
                    .setTitleText("")
                    .setContentText(getString(R.string.message_email_or_password_missing))
                    .setConfirmText(getString(R.string.ok))
                    .show();
        } else {
            String PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            Pattern pattern = Pattern.compile(PATTERN);
            Matcher matcher = pattern.matcher(emailEditText.getText().toString().trim());
            if (!matcher.matches()) {
                new AlertHelper(getActivity(), AlertHelper.ERROR_TYPE)
                        .setTitleText("")
                        .setContentText(getString(R.string.error_email_invalid))
                        .setConfirmText(getString(R.string.ok))
                        .show();
            } else {
                loginEmail(emailEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
            }
        }


    }

    /**
     * Email logins pass null for every social field, which makes getParams leave those fields out.
     */
    private void loginEmail(String email, String password) {
        login(email, password, null, null, null, null);
    }

    /**
     * Posts form fields to the login endpoint and keeps a progress dialog up until Volley answers.
     * A DATA_FOUND result hands the data object to saveUserAndMove and then dismisses the dialog.
     * Other codes show the server's message, and transport failures show the network alert. Email
     * and social callers share this method, and the nulls they pass decide which fields are sent.
     */
    private void login(final String email, final String password,
                       final String socialId, final String socialType,
                       final String name,
                       final String profileImg) {
        alertDialog = new AlertHelper(getActivity(), AlertHelper.PROGRESS_TYPE);
        alertDialog.getProgressHelper().setBarColor(Color.parseColor(Desing.getDesingColor("top_bar_color")));
        alertDialog.setTitleText("");
        alertDialog.setContentText(getString(R.string.message_singing_in));
        alertDialog.setCancelable(false);
        alertDialog.show();


        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.app-backend.example/account/process_app_login.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            alertDialog.getProgressHelper().stopSpinning();
                            alertDialog.setCancelable(true);
                            String errorMessage = null;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String resultCode = jsonObject.getString(JSONKeys.RESULT_CODE);
                                String resultMessage = jsonObject.getString(JSONKeys.RESULT_MESSAGE);
                                if ("DATA_FOUND".equals(resultCode)) {
                                    // saveUserAndMove runs before dismiss. If the data object is
                                    // missing, getJSONObject throws JSONException, which skips
                                    // both calls and ends at the Failed toast.
                                    saveUserAndMove(jsonObject.getJSONObject(JSONKeys.DATA));
                                    alertDialog.dismiss();
                                    return;
                                } else {
                                    errorMessage = resultMessage;
                                }
                            } catch (JSONException e) {

                            }
                            // Any code other than DATA_FOUND lands here with the server's message
                            // and becomes an error alert that the user confirms.
                            if (errorMessage != null) {
                                alertDialog.setTitleText("")
                                        .setTitleText("")
                                        .setContentText(errorMessage)
                                        .setConfirmText(getString(R.string.ok))
                                        .setConfirmClickListener(onAlertHelperClickListener)
                                        .changeAlertType(AlertHelper.ERROR_TYPE);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same detach guard as the reset request: getString below would fail on a
                        // fragment that is no longer attached.
                        if (!isAdded()) {
                            return;
                        }
                        alertDialog.getProgressHelper().stopSpinning();
                        alertDialog.setCancelable(true);
                        alertDialog.setTitleText("")
                                .setContentText(getString(R.string.network_alert))
                                .setConfirmText(getString(R.string.ok))
                                .setConfirmClickListener(onAlertHelperClickListener)
                                .changeAlertType(AlertHelper.ERROR_TYPE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Worked example: an email login sends email, password and the user id. A social
                // login with socialId "123" and no email sends social_id, social_type, name,
                // profile_img and the user id. The three other social fields depend only on
                // socialId being non-null, so they are put even if their own values are null.
                HashMap<String, String> params = new HashMap<String, String>();
                if (email != null) {
                    params.put("email", email);
                }
                if (password != null) {
                    params.put("password", password);
                }

                if (socialId != null) {
                    params.put("social_id", socialId);
                    params.put("social_type", socialType);
                    params.put("name", name);
                    params.put("profile_img", profileImg);
                }
                // getString here runs when Volley builds the body, not when login is called.
                params.put(JSONKeys.USER_ID, getString(R.string.username));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Connection", "keep-alive");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-Agent", "runscope/0.1");
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Persists the user JSON, then places a UserDataModel built from it on the CommonCode
     * singleton, where other screens read it. A null or empty gender routes to the user-detail
     * screen. Any other value opens home, including a blank string such as " ", since
     * equalsIgnoreCase("") matches only an empty string.
     */
    private void saveUserAndMove(JSONObject jsonObjectData) {

        UserDataModel.saveUser(jsonObjectData);
        //Set Model
        CommonCode.getInstance().mainUserDataModel = new UserDataModel(jsonObjectData);

        Toast.makeText(getActivity(), "Login Success", Toast.LENGTH_SHORT).show();


        if (CommonCode.getInstance().mainUserDataModel.gender == null) {
            CommonCode.getInstance().openUserDetailScreen(getActivity());
        } else if (CommonCode.getInstance().mainUserDataModel.gender.equalsIgnoreCase("")) {
            CommonCode.getInstance().openUserDetailScreen(getActivity());
        } else {
            //Success open HOME
            CommonCode.getInstance().openHomeScreen(getActivity());
        }
    }

    /**
     * Shared by every success and error alert on this screen. It acts on the alertDialog field
     * rather than on the alertHelper argument. The isShowing check means a repeated click, or a
     * dialog that is already closed, is not dismissed again, and the field is cleared afterward.
     */
    private AlertHelper.OnAlertHelperClickListener onAlertHelperClickListener = new AlertHelper.OnAlertHelperClickListener() {
        @Override
        public void onClick(AlertHelper alertHelper) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
    };

    @Override
    void socialLogin(HashMap<String, String> userInfo) {
        String socialId = userInfo.get("social_id");
        String name = userInfo.get("name");
        String socialType = userInfo.get("social_type");
        String profileImage = userInfo.get("profile_img");

        String email = null;
        if (userInfo.containsKey("email")) {
            email = userInfo.get("email");
        }
        login(email, null, socialId, socialType, name, profileImage);
    }
}
