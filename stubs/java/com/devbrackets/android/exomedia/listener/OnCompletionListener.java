// Stand-in for ExoMedia com.devbrackets.android.exomedia.listener.OnCompletionListener:
// called on the main thread when playback reaches the end of the media.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
