// Stand-in for the YouTube Android Player API com.google.android.youtube.player.YouTubeInitializationResult:
// the viewer used here (see YouTubeStandalonePlayer) always initializes, so SUCCESS is the only value.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(toString()).create();
    }
}
