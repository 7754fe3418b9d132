// Stand-in for ExoMedia com.devbrackets.android.exomedia.listener.OnSeekCompletionListener:
// called on the main thread when a seekTo has finished.
package com.devbrackets.android.exomedia.listener;

public interface OnSeekCompletionListener {
    void onSeekComplete();
}
