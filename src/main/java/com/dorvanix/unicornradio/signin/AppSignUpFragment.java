/*
 * Shows the registration form, validates the name, email and password fields locally, and posts
 * the new account to the backend sign-up endpoint through the app's Volley queue. Social sign-ups
 * arrive through socialLogin and use the same signUpUser method, which switches to the login
 * endpoint when no password is given. A progress dialog held in the alertDialog field is shown
 * before each request, and the callbacks either turn it into an error or dismiss it. A DATA_FOUND
 * reply is stored as the current user and routes to the user-detail screen or the home screen.
 */
package com.dorvanix.unicornradio.signin;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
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

import org.json.JSONObject;

public class AppSignUpFragment extends SocialFragment {

    Button btnSignUp;
    EditText fullNameText;
    EditText retypePasswordText;
    EditText emailText, passwordText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fields are found here, before updateColor runs, because updateColor reads these same
        // fields.
        View view = inflater.inflate(R.layout.app_sign_up_frg_layout, container, false);

        emailText = (EditText) view.findViewById(R.id.input_email);
        passwordText = (EditText) view.findViewById(R.id.input_password);
        retypePasswordText = (EditText) view.findViewById(R.id.input_repassword);
        fullNameText = (EditText) view.findViewById(R.id.input_fullname);


        btnSignUp = (Button) view.findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
        initGoogle(view);
        initFB(view);

        updateColor(view);
        return view;
    }


    /**
     * Same coloring as the login screen, applied to four inputs and their four background layouts.
     * All steps share one try block, so a color string that Color.parseColor rejects stops every
     * later step, and the exception is only printed.
     */
    private void updateColor(View view) {
        try {
            //Color
            int color = Color.parseColor(CommonCode.getInstance().appConfiguration.textColor);
            TextView termsTextView = (TextView) view.findViewById(R.id.terms);

            //Text Color
            emailText.setTextColor(color);
            passwordText.setTextColor(color);
            retypePasswordText.setTextColor(color);
            fullNameText.setTextColor(color);
            termsTextView.setTextColor(color);

            int background = Color.parseColor(CommonCode.getInstance().appConfiguration.textBackground);
            View viewPassword = view.findViewById(R.id.lyPassword);
            View viewEmail = view.findViewById(R.id.lyEmail);
            View viewName = view.findViewById(R.id.lyName);
            View viewConform = view.findViewById(R.id.lyRePassword);

            viewEmail.setBackgroundColor(background);
            viewPassword.setBackgroundColor(background);
            viewName.setBackgroundColor(background);
            viewConform.setBackgroundColor(background);

            //HINT COLOR
            int placeHolder = Color.parseColor(CommonCode.getInstance().appConfiguration.textPlaceholder);
            emailText.setHintTextColor(placeHolder);

            passwordText.setHintTextColor(placeHolder);
            retypePasswordText.setHintTextColor(placeHolder);
            fullNameText.setHintTextColor(placeHolder);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Field values are sent exactly as typed, without trimming, and only once validate passes. The
     * three social arguments are null for a form sign-up.
     */
    private void signUp() {
        if (validate()) {
            signUpUser(emailText.getText().toString(), passwordText.getText().toString(), fullNameText.getText().toString(), null, null, null);
        }
    }

    public boolean validate() {
        boolean valid = true;

        String userEmail = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String rePassword = retypePasswordText.getText().toString();
        String name = fullNameText.getText().toString();

        // Uses the platform's email pattern rather than the regex the login screen applies, so the
        // two screens can accept different addresses.
        if (userEmail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
            emailText.setError(getString(R.string.invalid_email));
            valid = false;
        } else {
            emailText.setError(null);
        }

        // Accepts 6 to 12 characters inclusive: "abc12" (5 characters) fails, and so does any
        // 13-character password.
        if (password.isEmpty() || password.length() < 6 || password.length() > 12) {
            passwordText.setError("Password is invalid(min 6)");
            valid = false;
        } else {
            passwordText.setError(null);
        }
        // Compared against the raw password, so a retype that differs only by a trailing space
        // fails.
        if (rePassword.isEmpty() || !rePassword.equals(password)) {
            retypePasswordText.setError("Password not match");
            valid = false;
        } else {
            retypePasswordText.setError(null);
        }
        if (name.isEmpty()) {
            fullNameText.setError("Name is missing");
            valid = false;
        } else {
            fullNameText.setError(null);
        }


        return valid;
    }

    /**
     * Dialog for the request in flight. The callbacks and the confirm listener read this field
     * when they run, so a newer request's dialog replaces the one that older callbacks see.
     */
    AlertHelper alertDialog;

    /**
     * Shows a non-cancelable progress dialog and posts the fields. On DATA_FOUND it hands the data
     * object to userDetailScreen and then dismisses the dialog. Any other code shows the server's
     * message, with the dialog made cancelable again, and transport failures show the network
     * alert.
     */
    private void signUpUser(final String email, final String password, final String name, final String socialID, final String socialType, final String profileImg) {

        alertDialog = new AlertHelper(getActivity(), AlertHelper.PROGRESS_TYPE);
        alertDialog.getProgressHelper().setBarColor(Color.parseColor(Desing.getDesingColor("top_bar_color")));
        alertDialog.setTitleText("");
        alertDialog.setContentText(getString(R.string.message_singing_in));
        alertDialog.setCancelable(false);
        alertDialog.show();
        String url;

        // Social sign-ups have no password and go through the login endpoint
        if (password == null) {
            url = "https://www.app-backend.example/account/process_app_login.php";
        } else {
            url = "https://www.app-backend.example/account/process_app_user_signup.php";
        }

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            alertDialog.getProgressHelper().stopSpinning();
                            alertDialog.setCancelable(true);
                            // Parsing shares one try block with everything else. A non-JSON body
                            // or a missing key lands in the catch and ends at the Failed toast,
                            // with the dialog still open but cancelable.
                            JSONObject jsonObject = new JSONObject(response);
                            String resultCode = jsonObject.getString(JSONKeys.RESULT_CODE);
                            String resultMessage = jsonObject.getString(JSONKeys.RESULT_MESSAGE);
                            if ("DATA_FOUND".equals(resultCode)) {
                                Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
                                userDetailScreen(name, email, jsonObject.getJSONObject(JSONKeys.DATA));
                                alertDialog.dismiss();
                                return;
                            } else {
                                if (resultMessage != null) {
                                    alertDialog.setTitleText("")
                                            .setTitleText("")
                                            .setContentText(resultMessage)
                                            .setConfirmText(getString(R.string.ok))
                                            .setConfirmClickListener(onAlertHelperClickListener)
                                            .changeAlertType(AlertHelper.ERROR_TYPE);
                                    return;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached only after a caught exception, since both result branches return
                        // first.
                        Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getString below needs an attached fragment, so a reply that arrives
                        // after the fragment is detached is dropped here.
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
                // name is always put, even when it is null. Email, password and each social field
                // are put only when non-null. Worked example: a form sign-up sends email,
                // password, user id and name. A social one without an email sends the user id,
                // name and whichever of social_id, social_type and profile_img are present.
                HashMap<String, String> params = new HashMap<String, String>();
                if (email != null) {
                    params.put("email", email);
                }
                if (password != null) {
                    params.put("password", password);
                }
                params.put(JSONKeys.USER_ID, getString(R.string.username));
                params.put("name", name);

                if (socialID != null) {
                    params.put("social_id", socialID);
                }
                if (socialType != null) {
                    params.put("social_type", socialType);
                }
                if (profileImg != null) {
                    params.put("profile_img", profileImg);
                }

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
     * Sets the shared user model before saving the JSON, then routes on gender the same way the
     * login screen does: null or empty opens the user-detail screen, and anything else opens home.
     * Because of its own try block, a failure while building or saving is printed and no screen
     * opens, while the caller still dismisses the dialog.
     */
    private void userDetailScreen(final String name, final String email, JSONObject jsonObjectData) {
        try {
            CommonCode.getInstance().mainUserDataModel = new UserDataModel(jsonObjectData);
            UserDataModel.saveUser(jsonObjectData);

            if (CommonCode.getInstance().mainUserDataModel.gender == null) {
                CommonCode.getInstance().openUserDetailScreen(getActivity());
            } else if (CommonCode.getInstance().mainUserDataModel.gender.equalsIgnoreCase("")) {
                CommonCode.getInstance().openUserDetailScreen(getActivity());
            } else {
                //Success open HOME
                CommonCode.getInstance().openHomeScreen(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Confirm handler for every alert on this screen. It dismisses the dialog held in the field,
     * not the alertHelper argument, and clears the field so a repeated click does nothing.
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
        signUpUser(email, null, name, socialId, socialType, profileImage);
    }
}
