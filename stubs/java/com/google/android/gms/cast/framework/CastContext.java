// Stand-in for Google Cast com.google.android.gms.cast.framework.CastContext: one shared instance,
// never null and never throwing, with a SessionManager that has no session. There are no cast
// devices, so a CastStateListener is told NO_DEVICES_AVAILABLE when it is added.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {

    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null)
            sharedInstance = new CastContext();
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        listener.onCastStateChanged(CastState.NO_DEVICES_AVAILABLE);
    }

    public void removeCastStateListener(CastStateListener listener) {
    }
}
