// Stand-in for ExoMedia com.devbrackets.android.exomedia.listener.OnPreparedListener:
// called on the main thread once the media is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
