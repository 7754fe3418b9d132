// Stand-in for Google Cast com.google.android.gms.cast.framework.SessionManager: there is no cast
// device here, so there is never a current session and every caller plays locally.
package com.google.android.gms.cast.framework;

public class SessionManager {

    SessionManager() {
    }

    /** Always null: no cast session is ever open. */
    public CastSession getCurrentCastSession() {
        return null;
    }

    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    }
}
