// Stand-in for the Facebook SDK: AccessTokenTracker. The token never changes here,
// so onCurrentAccessTokenChanged is never called.
package com.facebook;

public abstract class AccessTokenTracker {

    public AccessTokenTracker() {
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
    }
}
