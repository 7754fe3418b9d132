// Stand-in for Google Cast com.google.android.gms.cast.framework.CastStateListener.
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
