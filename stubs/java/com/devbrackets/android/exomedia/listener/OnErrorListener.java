// Stand-in for ExoMedia com.devbrackets.android.exomedia.listener.OnErrorListener:
// called on the main thread when the media cannot be opened or played.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError();
}
