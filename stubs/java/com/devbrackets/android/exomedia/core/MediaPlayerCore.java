// Stand-in for ExoMedia's player internals: the android.media.MediaPlayer that EMAudioPlayer and
// EMVideoView hand on to. Listeners are called on the main thread; every call is safe in any
// player state (a call the player refuses is ignored, a source that cannot be opened is reported
// through OnErrorListener).
package com.devbrackets.android.exomedia.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

public class MediaPlayerCore implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "MediaPlayerCore";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean hasSource;
    private boolean prepared;
    // Bumped whenever the player is reset or released, so that queued callbacks of the old media are dropped.
    private volatile int generation;
    private int streamType = -1;
    private SurfaceHolder display;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferUpdateListener onBufferUpdateListener;
    private OnSeekCompletionListener onSeekCompletionListener;
    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        onBufferUpdateListener = listener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        onSeekCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setAudioStreamType(int streamType) {
        // Applied to the player with the next data source (it must be set before preparing).
        this.streamType = streamType;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (RuntimeException e) {
                Log.w(TAG, "setDisplay", e);
            }
        }
    }

    public void setDataSource(Context context, Uri uri) {
        generation++;
        prepared = false;
        hasSource = false;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
        }
        try {
            mediaPlayer.reset();
            if (streamType != -1)
                mediaPlayer.setAudioStreamType(streamType);
            mediaPlayer.setDataSource(context, uri);
            hasSource = true;
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + uri, e);
        }
        if (display != null)
            setDisplay(display);
    }

    public void prepareAsync() {
        if (hasSource) {
            try {
                mediaPlayer.prepareAsync();
                return;
            } catch (RuntimeException e) {
                Log.w(TAG, "prepareAsync", e);
            }
        }
        final int gen = generation;
        mainHandler.post(() -> {
            if (gen == generation)
                notifyError();
        });
    }

    public void start() {
        if (prepared) {
            try {
                mediaPlayer.start();
            } catch (RuntimeException e) {
                Log.w(TAG, "start", e);
            }
        }
    }

    public void pause() {
        if (prepared) {
            try {
                mediaPlayer.pause();
            } catch (RuntimeException e) {
                Log.w(TAG, "pause", e);
            }
        }
    }

    public void stopPlayback() {
        generation++;
        prepared = false;
        hasSource = false;
        if (mediaPlayer != null) {
            try {
                // reset() is allowed in every state, also while preparing
                mediaPlayer.reset();
            } catch (RuntimeException e) {
                Log.w(TAG, "stopPlayback", e);
            }
        }
    }

    public void release() {
        generation++;
        prepared = false;
        hasSource = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (RuntimeException e) {
                Log.w(TAG, "release", e);
            }
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        try {
            return prepared && mediaPlayer.isPlaying();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public long getCurrentPosition() {
        try {
            return prepared ? mediaPlayer.getCurrentPosition() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The length in ms, or -1 when it is not known (live streams, or not prepared yet). */
    public long getDuration() {
        try {
            return prepared ? mediaPlayer.getDuration() : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public void seekTo(long milliseconds) {
        if (prepared) {
            try {
                mediaPlayer.seekTo((int) milliseconds);
            } catch (RuntimeException e) {
                Log.w(TAG, "seekTo", e);
            }
        }
    }

    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(left, right);
            } catch (RuntimeException e) {
                Log.w(TAG, "setVolume", e);
            }
        }
    }

    public int getAudioSessionId() {
        try {
            return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void notifyError() {
        prepared = false;
        if (onErrorListener != null)
            onErrorListener.onError();
    }

    // Runs the callback now when on the main thread, else posts it there (dropped if the media changed meanwhile).
    private void onMain(MediaPlayer mp, final Runnable callback) {
        if (mp != mediaPlayer)
            return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.run();
            return;
        }
        final int gen = generation;
        mainHandler.post(() -> {
            if (gen == generation)
                callback.run();
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        onMain(mp, () -> {
            prepared = true;
            if (onPreparedListener != null)
                onPreparedListener.onPrepared();
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onMain(mp, () -> {
            if (onCompletionListener != null)
                onCompletionListener.onCompletion();
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "MediaPlayer error " + what + "/" + extra);
        onMain(mp, this::notifyError);
        // handled here, so MediaPlayer does not also report a completion
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, final int percent) {
        onMain(mp, () -> {
            if (onBufferUpdateListener != null)
                onBufferUpdateListener.onBufferingUpdate(percent);
        });
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        onMain(mp, () -> {
            if (onSeekCompletionListener != null)
                onSeekCompletionListener.onSeekComplete();
        });
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
        onMain(mp, () -> {
            if (onVideoSizeChangedListener != null)
                onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
        });
    }
}
