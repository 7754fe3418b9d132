// Stand-in for Google Cast com.google.android.gms.cast.framework.CastButtonFactory: there are no
// routes to offer, so the button is left as it is (hidden).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
    }
}
