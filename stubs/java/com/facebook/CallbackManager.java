// Stand-in for the Facebook SDK: CallbackManager. Takes the result of the stand-in Facebook login screen
// (request code LOGIN_REQUEST_CODE): the account it carries becomes the current AccessToken and the
// callback a LoginButton registered hears onSuccess; a cancelled screen gives onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import org.json.JSONObject;

public interface CallbackManager {

    int LOGIN_REQUEST_CODE = 0xface;

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {

        private FacebookCallback<LoginResult> callback;

        public void setCallback(FacebookCallback<LoginResult> callback) {
            this.callback = callback;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if ((requestCode & 0xffff) != LOGIN_REQUEST_CODE || callback == null) {
                return false;
            }
            String me = data == null ? null : data.getStringExtra(FacebookLoginStandInActivity.ME);
            if (resultCode != Activity.RESULT_OK || me == null) {
                callback.onCancel();
                return true;
            }
            try {
                AccessToken token = new AccessToken(new JSONObject(me));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } catch (Exception e) {
                callback.onError(new FacebookException(e.toString()));
            }
            return true;
        }
    }
}
