// Stand-in for ExoMedia com.devbrackets.android.exomedia.ui.widget.EMVideoView: a view (inflated
// from XML) that plays a video with android.media.MediaPlayer (see MediaPlayerCore) onto a
// SurfaceView. setVideoURI opens and prepares the media; OnPreparedListener is then called on the
// main thread. The video is fitted (FIT_CENTER) or fills the view (CENTER_CROP).
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.core.MediaPlayerCore;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

/**
 * Playback always goes through the platform MediaPlayer onto a SurfaceView, whereas ExoMedia's
 * EMVideoView uses ExoPlayer on devices that support it and falls back to MediaPlayer only
 * otherwise.
 */
public class EMVideoView extends FrameLayout implements SurfaceHolder.Callback {

    private final MediaPlayerCore player = new MediaPlayerCore();
    private final SurfaceView surfaceView;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private Uri videoUri;
    private int videoWidth;
    private int videoHeight;

    public EMVideoView(Context context) {
        this(context, null);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EMVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        });
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        player.setOnBufferUpdateListener(listener);
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        player.setOnSeekCompletionListener(listener);
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoWidth = 0;
        videoHeight = 0;
        player.setDataSource(getContext(), uri);
        player.prepareAsync();
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stopPlayback() {
        player.stopPlayback();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(int milliseconds) {
        player.seekTo(milliseconds);
    }

    /** The length in ms, or -1 for a live stream (or before the video is prepared). */
    public int getDuration() {
        return (int) player.getDuration();
    }

    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            float scaleX = width / (float) videoWidth;
            float scaleY = height / (float) videoHeight;
            float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            surfaceView.measure(MeasureSpec.makeMeasureSpec(Math.round(videoWidth * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(videoHeight * scale), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setDisplay(null);
    }
}
