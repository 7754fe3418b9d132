// Stand-in for Google Cast com.google.android.gms.cast.framework.CastState: the cast-state constants.
package com.google.android.gms.cast.framework;

public final class CastState {

    public static final int NO_DEVICES_AVAILABLE = 1;

    private CastState() {
    }
}
