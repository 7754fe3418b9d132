// Stand-in for ExoMedia com.devbrackets.android.exomedia.listener.OnBufferUpdateListener:
// called on the main thread with the buffered percentage.
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {
    void onBufferingUpdate(int percent);
}
