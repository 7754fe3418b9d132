/*
 * Plays one podcast episode at a time with a MediaPlayer and reports its state by broadcast.
 * PLAY_MP3 releases any current player and prepares a new one asynchronously. onPrepared then
 * starts it and posts a once-a-second progress runnable, which reposts itself only while the
 * player is playing. PAUSE_MP3 toggles between pause and resume through the isPause flag.
 * Completion or an error sends a final buffer state and stops the service, and onDestroy releases
 * the player and resets the static flags.
 */
package com.dorvanix.unicornradio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.dorvanix.unicornradio.helper.DeprecateHelper;

import java.io.IOException;

/**
 * Podcast player service (the older podcast path of PodcastPlayerFragment; PodcastPlayerFragment2 plays through
 * RadioService). Actions "PLAY_MP3" (extra "mp3": the episode's url) and "PAUSE_MP3" (pause / resume).
 * Broadcasts BROADCAST_BUFFER (String "buffering": "0" playing, "1" buffering, "2" paused or ended, "3" error)
 * and BROADCAST_ACTION every second while playing (Strings "counter", "mediamax" in ms, "song_ended" "0"/"1");
 * listens to BROADCAST_SEEKBAR (int "seekpos" in ms). The radio screen, the playlist player and the YouTube
 * opener stop it before they play something else; {@link #isPlaying} tells them whether it runs.
 */
public class PodcastService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String BROADCAST_BUFFER = "com.unicornradio.almasaaradio.PodcastService.broadcastbuffer";
    public static final String BROADCAST_ACTION = "com.unicornradio.almasaaradio.seekprogress";
    public static final String BROADCAST_SEEKBAR = "com.unicornradio.almasaaradio.PodcastService.broadcastseekbar";

    /**
     * These flags are static so other screens can read them. isPlaying is set in play and stays
     * true while paused, so isPause is what tells playing from paused; onDestroy clears both.
     */
    public static boolean isPlaying = false;
    public static boolean isPause = false;
    public static String mp3Url;

    private MediaPlayer mediaPlayer;
    private final Handler handler = new Handler();

    /**
     * Stops rescheduling itself once the player is not playing, so a pause or completion ends the
     * ticks. Resume and onPrepared post it again.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                sendProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), "0");
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final BroadcastReceiver seekBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Seeks are ignored when there is no player or nothing has been played.
            if (mediaPlayer != null && isPlaying) {
                mediaPlayer.seekTo(intent.getIntExtra("seekpos", 0));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service instance and unregistered in onDestroy.
        registerReceiver(seekBarReceiver, new IntentFilter(BROADCAST_SEEKBAR));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing.
        if (intent != null && "PLAY_MP3".equals(intent.getAction())) {
            play(intent.getStringExtra("mp3"));
        } else if (intent != null && "PAUSE_MP3".equals(intent.getAction()) && mediaPlayer != null) {
            if (isPause) {
                mediaPlayer.start();
                isPause = false;
                sendBuffer("0");
                handler.post(progressRunnable);
            } else {
                mediaPlayer.pause();
                isPause = true;
                sendBuffer("2");
            }
        }
        return START_NOT_STICKY;
    }

    private void play(String url) {
        // The previous player and its pending progress ticks are dropped first, so only one
        // episode plays at a time.
        releasePlayer();
        mp3Url = url;
        isPlaying = true;
        isPause = false;
        // Reports "1" (buffering) until onPrepared reports "0".
        sendBuffer("1");
        mediaPlayer = new MediaPlayer();
        DeprecateHelper.getInstance().setMediaPlayerAudioStreamStyle(mediaPlayer, AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            // Only spaces are escaped, so "my show.mp3" becomes "my%20show.mp3"; every other
            // character is passed as given.
            mediaPlayer.setDataSource(url.replace(" ", "%20"));
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A failure to set the source goes through onError, which reports "3" and stops the
            // service.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // If PAUSE_MP3 arrived during preparation, isPause is already true and the player stays
        // unstarted.
        if (isPause) {
            return;
        }
        player.start();
        sendBuffer("0");
        handler.post(progressRunnable);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // A last progress report at full length with song_ended "1" reaches listeners before the
        // service stops.
        sendProgress(player.getDuration(), player.getDuration(), "1");
        sendBuffer("2");
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        sendBuffer("3");
        stopSelf();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void sendBuffer(String buffering) {
        sendBroadcast(new Intent(BROADCAST_BUFFER).putExtra("buffering", buffering));
    }

    /**
     * Numbers are sent as Strings, not ints; for example, 65000 ms goes out as "65000".
     */
    private void sendProgress(int position, int duration, String songEnded) {
        sendBroadcast(new Intent(BROADCAST_ACTION).putExtra("counter", String.valueOf(position))
                .putExtra("mediamax", String.valueOf(duration)).putExtra("song_ended", songEnded));
    }

    private void releasePlayer() {
        // Callbacks are removed first so no pending tick runs against a released player.
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        unregisterReceiver(seekBarReceiver);
        // Resetting the flags lets other screens see that nothing is playing any more.
        isPlaying = false;
        isPause = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
