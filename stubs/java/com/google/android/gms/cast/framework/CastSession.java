// Stand-in for Google Cast com.google.android.gms.cast.framework.CastSession: never created, since
// SessionManager.getCurrentCastSession() is always null here.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {

    private CastSession() {
    }

    public boolean isConnected() {
        return false;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return null;
    }
}
