// Stand-in for the Facebook SDK: LoginButton, a plain Button. Logged out, a click opens the stand-in
// Facebook login screen for the fragment it was given (its result goes to the registered callback through
// the fragment's CallbackManager); logged in, it reads "Log out" and a click logs out.
package com.facebook.login.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookLoginStandInActivity;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private Fragment fragment;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setText(AccessToken.getCurrentAccessToken() != null ? "Log out" : "Continue with Facebook");
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager instanceof CallbackManager.Impl) {
            ((CallbackManager.Impl) callbackManager).setCallback(callback);
        }
    }

    @Override
    public boolean performClick() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
            setText("Continue with Facebook");
        } else if (fragment != null) {
            fragment.startActivityForResult(new Intent(getContext(), FacebookLoginStandInActivity.class),
                    CallbackManager.LOGIN_REQUEST_CODE);
        }
        return super.performClick();
    }
}
