package com.dorvanix.unicornradio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Podcast player service. The radio screen, the playlist player and the YouTube opener
 * stop it before they play something else; {@link #isPlaying} tells them whether it runs.
 */
public class PodcastService extends Service {

    public static boolean isPlaying = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isPlaying = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
