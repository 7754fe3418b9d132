/*
 * Plays the playlist's current track, using one MediaPlayer at a time. prepareTrack releases any
 * old player, builds a new one and prepares it asynchronously. The prepared, completion and error
 * callbacks report to PlaylistPlayerManager. isPrepared guards calls into the player, since start,
 * pause and getCurrentPosition depend on MediaPlayer's prepared state. isPause records a pause
 * asked for while buffering, so onPrepared does not start. Callbacks from a player already
 * replaced are ignored by comparing it with the current one. Cast hand-off moves the position with
 * getPoscastPosition, stopPocast and playPodcastAfterCast.
 */
package com.dorvanix.unicornradio.playlist.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.helper.DeprecateHelper;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.dorvanix.unicornradio.playlist.SongModel;

/**
 * Plays the tracks of a playlist through {@link MediaPlayer} and reports the player's
 * state back to {@link PlaylistPlayerManager}.
 */
public class TrackPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = "TrackPlayer";

    /* The track being played (also the one sent to Cast) */
    public SongModel currentTrack;

    private final Context context;
    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and the next releasePlayer.
     */
    private boolean isPrepared = false;
    /**
     * True from the start of preparing until the player is prepared or released.
     */
    private boolean isBuffering = false;
    private boolean isPause = false;
    /**
     * Milliseconds to seek to once prepared; onPrepared resets it to 0.
     */
    private long startPosition = 0;

    public TrackPlayer(Context context) {
        this.context = context;
    }

    /* Starts the given track from the beginning */
    public void playTracks(SongModel songModel) {
        currentTrack = songModel;
        prepareTrack(0);
    }

    /* Plays the current track again on this device, from where Cast stopped */
    public void playPodcastAfterCast(long castPosition) {
        if (currentTrack != null) {
            prepareTrack(castPosition);
        }
    }

    /**
     * While buffering there is nothing to pause yet, so only the flag is set, and onPrepared then
     * leaves the track stopped.
     */
    public void pauseTrack() {
        if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        isPause = true;
    }

    /**
     * With a prepared player it starts again. With no player but a track, it restarts from 0, so
     * the old position is lost. With a player still preparing, it only clears the flag so
     * onPrepared will start.
     */
    public void resumeTrack() {
        isPause = false;
        if (mediaPlayer != null && isPrepared) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } else if (mediaPlayer == null && currentTrack != null) {
            prepareTrack(0);
        }
    }

    /* Halts the sound (e.g. for an incoming call), keeping the position */
    public void stopPlayback() {
        if (mediaPlayer == null) {
            return;
        }
        // A prepared player is paused so its position is kept. One still preparing is released,
        // since there is no position to keep. isPause is not changed.
        if (isPrepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } else {
            releasePlayer();
        }
    }

    /**
     * Unlike resumeTrack it leaves isPause untouched. A player that is still preparing is not
     * prepared, so it is thrown away and preparation restarts from 0.
     */
    public void startPlayback() {
        if (mediaPlayer != null && isPrepared) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } else if (currentTrack != null) {
            prepareTrack(0);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && isPrepared && mediaPlayer.isPlaying();
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }

    /**
     * Milliseconds into the track, or 0 when no prepared player exists.
     */
    public int getPoscastPosition() {
        if (mediaPlayer != null && isPrepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /* Stops this device's playback (used when the track moves to Cast) */
    public void stopPocast() {
        releasePlayer();
        isPause = false;
    }

    /* Seeks to the current position, which makes the player report its state again */
    public void dummySeek() {
        if (mediaPlayer != null && isPrepared) {
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
        }
    }

    /**
     * Clearing the track makes resumeTrack and startPlayback do nothing until playTracks is called
     * again.
     */
    public void closeAll() {
        releasePlayer();
        isPause = false;
        currentTrack = null;
    }

    private void prepareTrack(long position) {
        // Releasing first means callbacks from the old player fail the identity check in the
        // listeners.
        releasePlayer();
        isPause = false;
        startPosition = position;
        // Without a network, the manager gets the error and no player is created, so isBuffering
        // stays false.
        if (!DeprecateHelper.isNetworkConnected(context)) {
            PlaylistPlayerManager.getInstance().onPlayingSongError(context.getString(R.string.internet_connection));
            return;
        }
        isBuffering = true;
        PlaylistPlayerManager.getInstance().onPlayerBuffering();
        try {
            mediaPlayer = new MediaPlayer();
            DeprecateHelper.getInstance().setMediaPlayerAudioStreamStyle(mediaPlayer, AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            // Only spaces in the URL are escaped before it is parsed.
            mediaPlayer.setDataSource(context, Uri.parse(currentTrack.songURL.replace(" ", "%20")));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + currentTrack.songURL, e);
            releasePlayer();
            // Some exceptions have no message, so the exception's own text is reported instead.
            PlaylistPlayerManager.getInstance().onPlayingSongError(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                // stop is called only when playing, and an IllegalStateException is caught, so
                // release always follows.
                if (isPrepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPrepared = false;
        isBuffering = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        isPrepared = true;
        isBuffering = false;
        // For example, a cast position of 95000 seeks to 1:35. Resetting it keeps a later prepare
        // from reusing the old position.
        if (startPosition > 0) {
            mp.seekTo((int) startPosition);
            startPosition = 0;
        }
        // Paused while buffering: the track stays prepared but not started, and the manager is not
        // told it started.
        if (isPause) {
            return;
        }
        mp.start();
        PlaylistPlayerManager.getInstance().onStartPlayingSong();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        // The player is released on completion, so resumeTrack or startPlayback would prepare the
        // track again from 0.
        releasePlayer();
        PlaylistPlayerManager.getInstance().onSongCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        if (mp != mediaPlayer) {
            return true;
        }
        Log.e(TAG, "MediaPlayer error " + what + "/" + extra);
        releasePlayer();
        PlaylistPlayerManager.getInstance().onPlayingSongError(context.getString(R.string.server_down));
        return true;
    }
}
