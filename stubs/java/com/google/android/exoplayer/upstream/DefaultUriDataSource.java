// Stand-in for ExoPlayer r1 com.google.android.exoplayer.upstream.DefaultUriDataSource: compile-only.
// The caller passes null for the transfer listener.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public class DefaultUriDataSource {

    public DefaultUriDataSource(Context context, Object transferListener, String userAgent) {
    }
}
