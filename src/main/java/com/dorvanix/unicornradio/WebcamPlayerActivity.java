/*
 * Plays one webcam stream chosen by the "position_webcam" intent extra, either in the local video
 * view or on a Google Cast receiver. initVideoStream binds the views, reads the webcam entry and
 * stores its URL, and the stream starts only when the play button calls play(). play() and pause()
 * send each command to the current cast session if one has a remote media client, and to the local
 * view otherwise. The session listener moves playback between the two: onSessionStarted sends the
 * local position to the receiver, and onSessionEnding sets resumeFromCast and resumePosition,
 * which onPrepared then uses. A self-reposting runnable polls the playback position once per
 * second while either player is running.
 */
package com.dorvanix.unicornradio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ui.NetworkImageView;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Webcams;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;

import org.json.JSONArray;

public class WebcamPlayerActivity extends AppCompatActivity implements OnBufferUpdateListener, OnPreparedListener, OnCompletionListener, OnErrorListener, View.OnTouchListener {
    ImageButton backImg;
    ImageButton btnFullScreen;
    private EMVideoView emVideoView;
    private TextView tvTitle;
    private TextView tvDescription;
    private NetworkImageView imvThumb;
    private View viewVideo;
    /**
     * Stream URL of the selected webcam, set by loadVideoPlayer and used both for the local view
     * and for the cast load request.
     */
    private String videoUrl = "";
    ImageButton playPauseImageButton;
    View topBar;
    /**
     * Cast position in milliseconds, saved in onSessionEnding and applied by onPrepared when
     * resumeFromCast is true.
     */
    int resumePosition;
    boolean resumeFromCast = false;
    CastContext castContext;
    MediaRouteButton mediaRouteButton;
    SessionManager sessionManager;
    private final SessionManagerListenerImplementation sessionManagerListenerImplementation = new SessionManagerListenerImplementation();
    private final Handler contentProgressHandler = new Handler();
    /**
     * Polling loop on the main-thread handler. Each run reposts itself before doing any work, so
     * it repeats every second until removeCallbacks is called. It reads the local position and
     * duration while the video view plays; otherwise it reads the remote client, so castContext
     * must already be set by loadVideoPlayer.
     */
    private Runnable everyTimeRunnable = new Runnable() {
        public void run() {
            contentProgressHandler.postDelayed(everyTimeRunnable, 1000L);
            if(emVideoView.isPlaying()){
                if(emVideoView.getCurrentPosition()!= 0){
                    emVideoView.getDuration();
                }
            }
            else{
                if(castContext.getSessionManager().getCurrentCastSession()!= null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient()!= null &&
                        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                    castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getApproximateStreamPosition();
                    castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getStreamDuration();
                }
            }
        }
        // Formats milliseconds as h:mm:ss, or as mm:ss under one hour. Any leftover milliseconds
        // are dropped. For example, 3,725,000 gives 3725 s, so hours 1, minutes 2 and seconds 5,
        // which prints "1:02:05". 65,000 has no hours and prints "01:05".
        private String stringForTime(int timeMs) {
            int totalSeconds = timeMs / 1000;
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;

            if (hours > 0) {
                return String.format("%d:%02d:%02d", hours, minutes, seconds);
            } else {
                return String.format("%02d:%02d", minutes, seconds);
            }
        }
    };
    /**
     * Shows the cast button for every cast state except NO_DEVICES_AVAILABLE. Setting it INVISIBLE
     * rather than GONE keeps its space in the layout.
     */
    private CastStateListener castStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int i) {
            if(i != CastState.NO_DEVICES_AVAILABLE){
                mediaRouteButton.setVisibility(View.VISIBLE);
            }
            else{
                mediaRouteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Remote player callback. Only onStatusUpdated does any work, by passing each status change to
     * onStatusUpdatedOLD. prepareMediaCast registers it, and onSessionEnding and onDestroy
     * unregister it.
     */
    private RemoteMediaClient.Callback callback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            super.onStatusUpdated();
            onStatusUpdatedOLD();
        }

        @Override
        public void onMetadataUpdated() {
            super.onMetadataUpdated();
        }

        @Override
        public void onQueueStatusUpdated() {
            super.onQueueStatusUpdated();
        }

        @Override
        public void onPreloadStatusUpdated() {
            super.onPreloadStatusUpdated();
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            super.onSendingRemoteMediaRequest();
        }

        @Override
        public void onAdBreakStatusUpdated() {
            super.onAdBreakStatusUpdated();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webcam_player);
        // The fullscreen window flag is set before initVideoStream binds the views.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initVideoStream();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadConfiguration(newConfig);
    }

    /**
     * Landscape hides the title, description, sponsor image, top bar and fullscreen button and
     * shows only the back button. Portrait does the opposite. Any other orientation value leaves
     * the views as they are.
     */
    private void loadConfiguration(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            tvTitle.setVisibility(View.GONE);
            tvDescription.setVisibility(View.GONE);
            imvThumb.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
            btnFullScreen.setVisibility(View.GONE);
            backImg.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            tvTitle.setVisibility(View.VISIBLE);
            tvDescription.setVisibility(View.VISIBLE);
            imvThumb.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
            btnFullScreen.setVisibility(View.VISIBLE);
            backImg.setVisibility(View.INVISIBLE);
        }
    }


    private void fullScreen() {

        try {
            // Only asks for a landscape orientation. The layout itself changes in
            // loadConfiguration once the new orientation is reported.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each ACTION_DOWN on the video toggles the overlay controls. The play/pause button always
     * toggles. The second control depends on orientation: the fullscreen button in portrait, the
     * back button in landscape. Returning true uses up every event, so ACTION_UP calls
     * performClick to still report a click to the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            Configuration newConfig = this.getResources().getConfiguration();
            if(playPauseImageButton.isShown()) {
                playPauseImageButton.setVisibility(View.INVISIBLE);
                btnFullScreen.setVisibility(View.INVISIBLE);
                backImg.setVisibility(View.INVISIBLE);
            }
            else{
                playPauseImageButton.setVisibility(View.VISIBLE);
                if(newConfig.orientation == newConfig.ORIENTATION_PORTRAIT) {
                    btnFullScreen.setVisibility(View.VISIBLE);
                }
                else if(newConfig.orientation == newConfig.ORIENTATION_LANDSCAPE) {
                    backImg.setVisibility(View.VISIBLE);
                }
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    /**
     * The cast branch is taken only when a session and its remote client both exist. If the
     * receiver has no media yet, the stream is loaded from position 0. Otherwise the remote player
     * just resumes.
     */
    private void play() {
        if (castContext.getSessionManager().getCurrentCastSession()!= null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient()!= null) {
            if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaInfo() == null) {
                // The cover image comes from the "image" extra and falls back to
                // Desing.logoBanner() when the extra is missing or empty.
                String imageUrl = "";
                if (getIntent().getExtras() != null && getIntent().hasExtra("image")) {
                    imageUrl = getIntent().getStringExtra("image");
                }
                if (imageUrl.isEmpty()) {
                    imageUrl = Desing.logoBanner();
                }
                prepareMediaCast(videoUrl, "application/x-mpegurl", imageUrl, 0);
            } else {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
            }
        }
        else {
            // The first call only sets the URI, which makes the view prepare the stream;
            // onPrepared then starts it. Later calls resume the video that is already loaded.
            if (emVideoView.getVideoUri() == null) {
                emVideoView.setVideoURI(Uri.parse(videoUrl));
            } else {
                emVideoView.start();
            }
        }
        // Polling starts for both branches, because the runnable checks the local view first and
        // the remote client second.
        contentProgressHandler.post(everyTimeRunnable);
    }


    private void pause() {

        // Uses the same session test as play(), so the pause goes to whichever player play()
        // started.
        if (castContext.getSessionManager().getCurrentCastSession()!= null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient()!= null) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().pause();
        }
        else {
            emVideoView.pause();
        }
        // removeCallbacks drops every pending post of the runnable, so one call stops polling
        // however many times it was posted.
        contentProgressHandler.removeCallbacks(everyTimeRunnable);

    }

    /**
     * Views are bound first, because loadConfiguration and the listeners below use them. The
     * webcam entry is then read from the stored JSON list at the intent index, which defaults to
     * 0.
     */
    public void initVideoStream() {
        emVideoView = (EMVideoView) findViewById(R.id.videoView);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        imvThumb = (NetworkImageView) findViewById(R.id.imvThumb);
        viewVideo = findViewById(R.id.viewVideo);
        btnFullScreen = (ImageButton) findViewById(R.id.btnFullScreen);
        backImg = (ImageButton) findViewById(R.id.backImg);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View videoImageView = findViewById(R.id.videoImageView);
        videoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView videoTextView = (TextView) findViewById(R.id.videoTextView);
        topBar = findViewById(R.id.topBar);
        // The top bar colour is a colour string taken from Desing under the key "top_bar_color".
        topBar.setBackground(new ColorDrawable(Color.parseColor(Desing.getDesingColor("top_bar_color"))));
        playPauseImageButton = (ImageButton) findViewById(R.id.playPauseImageButton);
        // The selected state of the button records whether playback was requested. Starting
        // playback also hides the overlay controls, and a later tap on the video shows them again
        // through onTouch.
        playPauseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!playPauseImageButton.isSelected()) {
                    playPauseImageButton.setSelected(true);
                    playPauseImageButton.setImageResource(R.drawable.dark_pause_selector);
                    play();
                    playPauseImageButton.setVisibility(View.INVISIBLE);
                    btnFullScreen.setVisibility(View.INVISIBLE);
                    backImg.setVisibility(View.INVISIBLE);
                }
                else {
                    playPauseImageButton.setSelected(false);
                    playPauseImageButton.setImageResource(R.drawable.dark_play_selector);
                    pause();
                }
            }
        });
        btnFullScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fullScreen();
            }
        });
        Configuration newConfig = this.getResources().getConfiguration();
        loadConfiguration(newConfig);
        // Stops other playback run by PlaylistPlayerManager before this stream is set up.
        PlaylistPlayerManager.getInstance().stopAllAndReset();
        JSONArray jsonArray = Webcams.getJsonObject(Webcams.getPreference());
        int iPosition = getIntent().getIntExtra("position_webcam", 0);
        // Any exception in this block, such as an index outside the JSON array or a malformed
        // entry, opens the dialog below. loadVideoPlayer is the last step, so a failure skips it
        // and leaves castContext and sessionManager null.
        try {
            Webcams webcams = new Webcams(jsonArray.getJSONObject(iPosition));
            tvTitle.setText(webcams.title);
            tvDescription.setText(webcams.description);
            tvDescription.setMovementMethod(new ScrollingMovementMethod());
            // The sponsor image is requested only when sponsorURL is non-empty, so the view is
            // left untouched otherwise.
            if (!webcams.sponsorURL.isEmpty()) {
                imvThumb.setImageUrl(webcams.sponsorURL, AppController.getInstance().getImageLoader());
            }
            FontHelper.applyRegularFontOnTextView(tvTitle);
            FontHelper.applyRegularFontOnTextView(tvDescription);
            FontHelper.applyRegularFontOnTextView(videoTextView);
            loadVideoPlayer(webcams.streamURL);
        } catch (Exception e) {
            e.printStackTrace();
            //show alert dialog with message
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Webcams));
            builder.setMessage(R.string.message_invalid_stream);
            // The single OK button closes the dialog and then leaves the activity, since it has no
            // stream to play.
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    onBackPressed();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Attaches this activity as buffer, prepared, completion, error and touch listener on the
     * video view, and connects the cast button to the shared CastContext. The URL is only stored
     * here; nothing is loaded until play().
     */
    private void loadVideoPlayer(String strVideoURL) {
        emVideoView.setScaleType(ScaleType.FIT_CENTER);
        emVideoView.setOnBufferUpdateListener(this);
        emVideoView.setOnPreparedListener(this);
        emVideoView.setOnCompletionListener(this);
        emVideoView.setOnErrorListener(this);
        emVideoView.setOnTouchListener(this);
        castContext = CastContext.getSharedInstance(this);
        sessionManager = castContext.getSessionManager();
        mediaRouteButton = (MediaRouteButton) findViewById(R.id.mediaRouteButton);
        CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton);
        videoUrl = strVideoURL;
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onPrepared() {

        // After a cast session ends, the local view starts and then seeks to the receiver's last
        // position. For example, a session ending at 42,000 ms resumes at 42,000 ms. The flag is
        // cleared here, so any later preparation starts from the beginning.
        if (resumeFromCast) {
            emVideoView.start();
            emVideoView.seekTo(resumePosition);
            resumeFromCast = false;
        } else {
            emVideoView.start();
        }
        contentProgressHandler.post(everyTimeRunnable);
        Log.d("VideoActivity", "duration: " + emVideoView.getDuration());
    }

    @Override
    public boolean onError() {
        // Returns true for every error and takes no other action.
        return true;
    }

    @Override
    public void onCompletion() {
       // Stops polling once the local stream ends.
       contentProgressHandler.removeCallbacks(everyTimeRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();


        // castContext stays null when the stream could not be loaded
        if (castContext != null) {
            castContext.addCastStateListener(castStateListener);
        }
        // Adds the session listener again (onPause removes it). If no connected cast session
        // exists, the local video is restarted when it is loaded but not playing, as it is after
        // onPause.
        if (sessionManager != null) {

            sessionManager.addSessionManagerListener(sessionManagerListenerImplementation, CastSession.class);
            if (sessionManager.getCurrentCastSession() != null && sessionManager.getCurrentCastSession().isConnected()) {
                Log.d("CastSession", "cast is connected");
            } else {
                if (!emVideoView.isPlaying() && emVideoView.getVideoUri() != null) {
                    emVideoView.start();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes the listeners added in onResume, so no cast events reach the activity while it
        // is paused.
        if (castContext != null) {
            castContext.removeCastStateListener(castStateListener);
        }
        if (sessionManager != null) {
            sessionManager.removeSessionManagerListener(sessionManagerListenerImplementation, CastSession.class);
        }
        // Pauses only the local player; playback on a cast receiver goes on.
        if(emVideoView.isPlaying()) {
            emVideoView.pause();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the polling loop so it no longer reposts itself after the activity is left.
        contentProgressHandler.removeCallbacks(everyTimeRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling stops before the callback is unregistered and the video view is released, so the
        // runnable never runs against a released view.
        contentProgressHandler.removeCallbacks(everyTimeRunnable);
        if (sessionManager != null && sessionManager.getCurrentCastSession() != null && sessionManager.getCurrentCastSession().getRemoteMediaClient() != null) {
            sessionManager.getCurrentCastSession().getRemoteMediaClient().unregisterCallback(callback);
        }
        if(emVideoView!= null) {
            emVideoView.release();
        }
    }

    /**
     * The caller must make sure a current cast session exists, because its remote client is used
     * with no check. currentPosition is in milliseconds. The title is copied from tvTitle and the
     * subtitle is the app name. "application/x-mpegurl" is the MIME type of an HLS playlist.
     */
    public void prepareMediaCast(String contentUrl, String contentType, String mediaImageUrl, int currentPosition) {
        MediaMetadata mvideoMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);

        mvideoMetadata.putString(MediaMetadata.KEY_TITLE,tvTitle.getText().toString());
        mvideoMetadata.putString(MediaMetadata.KEY_SUBTITLE, this.getString(R.string.app_name));
        mvideoMetadata.addImage(new WebImage(Uri.parse(mediaImageUrl)));

        MediaInfo mediaInfo = new MediaInfo.Builder(contentUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mvideoMetadata)
                .setContentType(contentType)
                .build();

        // Unregistering first keeps the callback registered only once, even when this method runs
        // more than once in the same session.
        sessionManager.getCurrentCastSession().getRemoteMediaClient().unregisterCallback(callback);
        sessionManager.getCurrentCastSession().getRemoteMediaClient().registerCallback(callback);

        // Autoplay starts the receiver as soon as the media loads, starting at currentPosition.
        MediaLoadOptions mediaLoadOptions = new MediaLoadOptions.Builder()
                .setAutoplay(true)
                .setPlayPosition(currentPosition).build();

        sessionManager.getCurrentCastSession().getRemoteMediaClient().load(mediaInfo, mediaLoadOptions);
    }

    /**
     * Maps the remote player state to UI actions. An idle state caused by an error shows a toast,
     * playing starts polling and paused stops it. Any exception, for example when the session is
     * already gone, is caught and printed.
     */
    private void onStatusUpdatedOLD() {
        try {
            int playerState = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getPlayerState();
            int idleReason = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getIdleReason();

            switch (playerState) {
                case MediaStatus.PLAYER_STATE_UNKNOWN: {
                    Log.e("CastSession", "PLAYER_STATE_UNKNOWN");
                    break;
                }
                case MediaStatus.PLAYER_STATE_IDLE: {
                    Log.e("CastSession", "PLAYER_STATE_IDLE");
                    switch (idleReason) {
                        case MediaStatus.IDLE_REASON_NONE: {
                            Log.e("CastSession", "IDLE_REASON_NONE");
                            break;
                        }
                        case MediaStatus.IDLE_REASON_FINISHED: {
                            Log.e("CastSession", "IDLE_REASON_FINISHED");
                            break;
                        }
                        case MediaStatus.IDLE_REASON_CANCELED: {
                            Log.e("CastSession", "IDLE_REASON_CANCELED");
                            break;
                        }
                        case MediaStatus.IDLE_REASON_INTERRUPTED: {
                            Log.e("CastSession", "IDLE_REASON_INTERRUPTED");
                            break;
                        }
                        case MediaStatus.IDLE_REASON_ERROR: {
                            Log.e("CastSession", "IDLE_REASON_ERROR");
                            Toast.makeText(WebcamPlayerActivity.this, "Chromecast unable to cast stream", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    break;
                }
                case MediaStatus.PLAYER_STATE_PLAYING: {
                    Log.e("CastSession", "PLAYER_STATE_PLAYING");
                    contentProgressHandler.post(everyTimeRunnable);
                    break;
                }
                case MediaStatus.PLAYER_STATE_PAUSED: {
                    Log.e("CastSession", "PLAYER_STATE_PAUSED");
                    contentProgressHandler.removeCallbacks(everyTimeRunnable);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for cast session events. Only onSessionStarted and onSessionEnding change playback;
     * the other events are only logged.
     */
    private class SessionManagerListenerImplementation implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarting(CastSession castSession) {
            Log.d("CastSession", "onSessionStarting");

        }

        @Override
        public void onSessionStarted(CastSession castSession, String s) {
            Log.d("CastSession", "onSessionStarted");

            // Local playback is handed to the receiver only when it is running. Otherwise nothing
            // is sent until the user presses play, and play() then loads the stream from position
            // 0.
            if (emVideoView.isPlaying()) {
                int currentPosition = emVideoView.getCurrentPosition();
                // Stops the local view before casting, so the stream does not play on both devices
                // at once.
                emVideoView.stopPlayback();
                contentProgressHandler.removeCallbacks(everyTimeRunnable);
                String imageUrl = "";
                if (getIntent().getExtras() != null && getIntent().hasExtra("image")) {
                    imageUrl = getIntent().getStringExtra("image");
                }
                if (imageUrl.isEmpty()) {
                    imageUrl = Desing.logoBanner();
                }
                prepareMediaCast(videoUrl, "application/x-mpegurl",imageUrl, currentPosition);
            }
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int i) {
            Log.d("CastSession", "onSessionStartFailed");

        }

        @Override
        public void onSessionEnding(CastSession castSession) {
            Log.d("CastSession", "onSessionEnding");

            // Only a receiver that is playing passes its position back. The long position is cast
            // to an int of milliseconds. Setting the URI makes the local view prepare the stream
            // again, and onPrepared then seeks to resumePosition.
            if(castSession.getRemoteMediaClient()!= null) {
                if(castSession.getRemoteMediaClient().isPlaying()) {
                    resumePosition = (int) castSession.getRemoteMediaClient().getApproximateStreamPosition();
                    castSession.getRemoteMediaClient().stop();
                    castSession.getRemoteMediaClient().unregisterCallback(callback);
                    contentProgressHandler.removeCallbacks(everyTimeRunnable);
                    resumeFromCast = true;
                    emVideoView.setVideoURI(Uri.parse(videoUrl));
                }
            }
        }

        @Override
        public void onSessionEnded(CastSession castSession, int i) {
            Log.d("CastSession", "onSessionEnded");
        }

        @Override
        public void onSessionResuming(CastSession castSession, String s) {
            Log.d("CastSession", "onSessionResuming");
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean b) {
            Log.d("CastSession", "onSessionResumed");
        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int i) {
            Log.d("CastSession", "onSessionResumeFailed");
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {
            Log.d("CastSession", "onSessionSuspended");
        }
    }
}
