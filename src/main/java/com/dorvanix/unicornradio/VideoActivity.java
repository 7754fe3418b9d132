/*
 * Plays one video stream full-screen with play/pause buttons, a seek bar and a position label, and
 * moves playback between the local EMVideoView and a Cast receiver. onCreate reads the stream URL
 * and content type from intent extras, or from the stored JSON preference's "video_address".
 * onResume starts or resumes local playback unless a Cast session is connected. onPrepared starts
 * the video and the one-second everyTimeRunnable loop, which refreshes the label and seek bar from
 * whichever player is playing. A Cast session that starts during local playback receives the
 * current position through prepareMediaCast; one that ends while the receiver plays leaves
 * resumePosition and resumeFromCast for onPrepared to seek the reloaded local video. While a
 * "position" extra exists, a Timer runs ScheduleAsyncTask every minute to refresh the title and
 * image overlay.
 */
package com.dorvanix.unicornradio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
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
import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.ScheduleAsyncTask;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity implements View.OnClickListener, OnBufferUpdateListener, OnPreparedListener, OnCompletionListener, OnSeekCompletionListener, OnErrorListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    EMVideoView emVideoView;
    /**
     * videoUrl feeds both the local player and the Cast load; contentType reaches only the Cast
     * MediaInfo.
     */
    String videoUrl, contentType;
    private String podCastSongID;
    LinearLayout videoDetailsLinearLayout;
    ImageView videoImageView;
    TextView videoTextView;

    MediaRouteButton mediaRouteButton;
    ImageButton playImageButton, pauseImageButton;
    SeekBar durationSeekBar;
    TextView durationTextView;
    /**
     * At most one error dialog and one progress dialog exist at a time; null means none is
     * showing, because each show method builds only when null and each hide method nulls the
     * field.
     */
    AlertDialog dialog;
    AlertHelper progressDialog;

    /**
     * Set to true when the intent carries "podcast_song_id".
     */
    boolean isPodCastType;
    /**
     * Both are non-null only between startTimer and stopTimer.
     */
    Timer timer;
    VideoTimerTask videoTimerTask;
    CastContext castContext;
    SessionManager sessionManager;
    /**
     * Written by onSessionEnding and consumed once by onPrepared, which seeks the reloaded local
     * video to resumePosition milliseconds and then clears the flag.
     */
    int resumePosition;
    boolean resumeFromCast = false;
    /**
     * The Handler binds to the thread that constructs the activity (the main thread), so
     * everyTimeRunnable runs there and may touch views.
     */
    final Handler contentProgressHandler = new Handler();
    /**
     * Kept in a final field so onPause removes the same instance that onResume added.
     */
    final SessionManagerListenerImplementation sessionManagerListenerImplementation = new SessionManagerListenerImplementation();

    public VideoActivity() {
        isPodCastType = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestWindowFeature must come before setContentView, otherwise Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_layout);

        //Stop All Audio From PlaylistManager
        PlaylistPlayerManager.getInstance().stopAllAndReset();

        videoDetailsLinearLayout = findViewById(R.id.videoDetailsLinearLayout);
        videoImageView = findViewById(R.id.videoImageView);
        videoTextView = findViewById(R.id.videoTextView);
        emVideoView = findViewById(R.id.liveStudioVideoView);
        playImageButton = findViewById(R.id.playImageButton);
        pauseImageButton = findViewById(R.id.pauseImageButton);
        durationSeekBar = findViewById(R.id.durationSeekBar);
        durationTextView = findViewById(R.id.durationTextView);
        // The back arrow is routed through onClick, which calls onBackPressed.
        findViewById(R.id.imvBack).setOnClickListener(this);


        //Apply Fonts on All Buttons and Text Views
        FontHelper.applyRegularFontOnTextView(videoTextView);
        FontHelper.applyRegularFontOnTextView(durationTextView);


        // Checks the orientation of the screen
        Configuration configuration = getResources().getConfiguration();
        // Sets the initial scale: landscape crops to fill the screen and portrait fits the whole
        // frame. Later rotations go through onConfigurationChanged instead.
        if (configuration != null) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                emVideoView.setScaleType(ScaleType.CENTER_CROP);
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                emVideoView.setScaleType(ScaleType.FIT_CENTER);
            }
        }


        // Listeners are attached here, before onResume sets the URI, so the first prepare already
        // reaches onPrepared and onError.
        emVideoView.setOnBufferUpdateListener(this);
        emVideoView.setOnPreparedListener(this);
        emVideoView.setOnCompletionListener(this);
        emVideoView.setOnSeekCompletionListener(this);
        emVideoView.setOnErrorListener(this);
        emVideoView.setOnTouchListener(this);

        // videoUrl stays empty when there are no extras or when the stored address cannot be read.
        videoUrl = "";

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // An explicit "url" extra wins over the stored address, and a missing
                // "contentType" extra defaults to the HLS playlist MIME type.
                if (getIntent().getExtras().containsKey("url")) {
                    videoUrl = getIntent().getExtras().getString("url", "");
                    contentType = getIntent().getExtras().getString("contentType", "application/x-mpegurl");
                } else {
                    // Any exception from reading or parsing the preference, including a missing
                    // "video_address" key, is printed and leaves videoUrl empty.
                    try {
                        if (Contact.getJsonObject(Contact.getPreference()) != null) {
                            videoUrl = Contact.getJsonObject(Contact.getPreference()).getString("video_address");
                            contentType = "application/x-mpegurl";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A podcast hides the title and image overlay; the views stay in the layout
                // because INVISIBLE keeps their space.
                if (getIntent().getExtras().containsKey("podcast_song_id")) {
                    isPodCastType = true;
                    podCastSongID = getIntent().getExtras().getString("podcast_song_id", "");
                    videoTextView.setVisibility(View.INVISIBLE);
                    videoImageView.setVisibility(View.INVISIBLE);
                }
            }
        }

        playImageButton.setOnClickListener(this);
        pauseImageButton.setOnClickListener(this);
        durationSeekBar.setOnSeekBarChangeListener(this);

        if (getIntent().getExtras() != null) {

            // Only when the boolean "vod" extra is true are the "name" title and the "image"
            // thumbnail loaded into the overlay.
            if (getIntent().getBooleanExtra("vod", false)) {
                videoTextView.setText(getIntent().getExtras().getString("name"));

                if (!getIntent().getExtras().getString("image").isEmpty()) {
                    String imageUrl = getIntent().getExtras().getString("image");
                    Picasso.with(this).load(imageUrl).into(videoImageView);
                }
            }


        }

        // The shared CastContext supplies the SessionManager that onResume and onPause register
        // with.
        castContext = CastContext.getSharedInstance(this);
        sessionManager = castContext.getSessionManager();

        mediaRouteButton = (MediaRouteButton) findViewById(R.id.mediaRouteButton);
        // The button is wired to the Cast route picker here, and castStateListener then shows or
        // hides it as devices appear.
        CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations select FIT_CENTER, which replaces the CENTER_CROP that onCreate may
        // have set in landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (emVideoView != null) {
                emVideoView.setScaleType(ScaleType.FIT_CENTER);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (emVideoView != null) {
                emVideoView.setScaleType(ScaleType.FIT_CENTER);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the progress loop so it does not keep posting once the activity is finishing.
        contentProgressHandler.removeCallbacks(everyTimeRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown order: dialogs, the schedule timer, the progress loop and the Cast status
        // callback are cleared before the player is released.
        hidePD();
        hideDialog();
        stopTimer();
        contentProgressHandler.removeCallbacks(everyTimeRunnable);
        // Each link is checked because there may be no current session, or a session without a
        // media client.
        if (sessionManager != null && sessionManager.getCurrentCastSession() != null && sessionManager.getCurrentCastSession().getRemoteMediaClient() != null) {
            sessionManager.getCurrentCastSession().getRemoteMediaClient().unregisterCallback(callback);
        }

        if (emVideoView != null) {
            emVideoView.release();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume pairs with onPause: it registers the timer, the cast state listener and the
        // session listener.
        startTimer();
        castContext.addCastStateListener(castStateListener);

        // Local playback starts here only when sessionManager exists and no connected Cast session
        // is present, so a connected receiver keeps control.
        if (sessionManager != null) {
            sessionManager.addSessionManagerListener(sessionManagerListenerImplementation, CastSession.class);

            if (sessionManager.getCurrentCastSession() != null && sessionManager.getCurrentCastSession().isConnected()) {
                Log.d("CastSession", "cast is connected");
            } else {
                if (!emVideoView.isPlaying()) {

                    // With no URI yet, the first resume sets it and shows the loading dialog, and
                    // onPrepared later hides the dialog and starts playback. Later resumes restart
                    // the video that onPause paused.
                    if (emVideoView.getVideoUri() == null) {

                        emVideoView.setVideoURI(Uri.parse(videoUrl));
                        showPD(getString(R.string.loading));
                    } else {
                        emVideoView.start();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        castContext.removeCastStateListener(castStateListener);
        if (sessionManager != null) {
            sessionManager.removeSessionManagerListener(sessionManagerListenerImplementation, CastSession.class);
        }
        // Pausing here lets the next onResume continue from the same point with start().
        if (emVideoView.isPlaying()) {
            emVideoView.pause();
        }

    }

    /**
     * While a progress dialog exists this does nothing, so a second call's message is dropped. For
     * example, "Casting..." during loading keeps the loading text. The dialog cannot be cancelled
     * and closes only through hidePD.
     */
    public void showPD(String message) {
        if (progressDialog == null) {
            progressDialog = new AlertHelper(this, AlertHelper.PROGRESS_TYPE);
            progressDialog.getProgressHelper().setBarColor(CommonCode.getColor(R.color.color_buffer, this));
            progressDialog.setTitleText(message);
            progressDialog.setFontStyle(FontHelper.getRegularType());
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void hidePD() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared even when it was already null, so the next showPD always builds a fresh dialog.
        progressDialog = null;
    }

    public void showDialog(String message) {
        // The progress dialog is closed first so it cannot hide the error message.
        hidePD();
        if (dialog == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The OK button leaves the activity through onBackPressed, which also stops
                    // the progress loop.
                    onBackPressed();
                }
            });
            dialog = builder.create();

            dialog.show();
        }

    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onClick(View v) {
        // imvBack is the last case, so its missing break falls through to nothing.
        switch (v.getId()) {
            case R.id.pauseImageButton: {
                pause();
                break;
            }
            case R.id.playImageButton: {
                play();
                break;
            }
            case R.id.imvBack:{
                onBackPressed();
            }
        }
    }

    /**
     * With a Cast session that has a media client, play() either loads the stream on the receiver
     * from position 0 when the receiver has no media, or resumes it. Otherwise it prepares or
     * resumes the local player the same way onResume does.
     */
    private void play() {

        if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaInfo()==null){
                String url = "";
                // The "image" extra is the Cast artwork, and Desing.logoBanner() is used when that
                // extra is absent or empty.
                if (getIntent().getExtras() != null && getIntent().hasExtra("image")) {
                    url = getIntent().getStringExtra("image");
                } else url = "";

                if (url.isEmpty()) {
                    url = Desing.logoBanner();
                }

                prepareMediaCast(videoUrl, contentType, url, 0);
            }else {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
            }


        } else {
            if (emVideoView.getVideoUri() == null) {
                emVideoView.setVideoURI(Uri.parse(videoUrl));
                showPD(getString(R.string.loading));
            } else {
                emVideoView.start();
            }
        }

        // Buttons switch and the progress loop is posted at once, before the player reports that
        // it is playing.
        playImageButton.setVisibility(View.INVISIBLE);
        pauseImageButton.setVisibility(View.VISIBLE);
        contentProgressHandler.post(everyTimeRunnable);


    }

    private void pause() {

        // Pause goes to the receiver whenever a session with a media client exists, even if the
        // local player is the one running.
        if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().pause();
        } else {
            emVideoView.pause();
        }

        contentProgressHandler.removeCallbacks(everyTimeRunnable);
        playImageButton.setVisibility(View.VISIBLE);
        pauseImageButton.setVisibility(View.INVISIBLE);

    }

    private void startTimer() {
        // The null check stops repeated onResume calls from stacking timers, and no timer starts
        // without a "position" extra.
        if (timer == null) {
            if (getIntent().getExtras() != null) {


                if (getIntent().hasExtra("position")) {

                    timer = new Timer();
                    videoTimerTask = new VideoTimerTask(getIntent().getIntExtra("position", 0));
                    // The first schedule query fires after 1000 ms, then repeats every 60000 ms
                    // (one minute).
                    timer.schedule(videoTimerTask, 1000, 60000);
                }

            }

        }

    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so both fields are nulled for startTimer
     * to build new ones after the next onResume.
     */
    private void stopTimer() {
        if (timer != null) {
            if (videoTimerTask != null) {
                videoTimerTask.cancel();
                videoTimerTask = null;
            }

            timer.cancel();
            timer = null;
        }

    }

    @Override
    public void onPrepared() {
        hidePD();
        // After a Cast session ends, the video starts and then seeks to the receiver's last
        // position. Clearing the flag makes later prepares start from the beginning.
        if (resumeFromCast){
            emVideoView.start();
            emVideoView.seekTo(resumePosition);
            resumeFromCast = false;
        }else {
            emVideoView.start();
        }
        playImageButton.setVisibility(View.INVISIBLE);
        pauseImageButton.setVisibility(View.VISIBLE);

        contentProgressHandler.post(everyTimeRunnable);
        // A duration of -1 is treated as unknown, so the seek bar is disabled. Otherwise its max
        // is the duration in milliseconds, so its progress values can go straight to seekTo.
        if (emVideoView.getDuration() == -1) {
            durationSeekBar.setEnabled(false);
        } else {
            durationSeekBar.setEnabled(true);
            durationSeekBar.setMax(emVideoView.getDuration());
        }
        
        Log.d(VideoActivity.class.getSimpleName(), "duration: " + emVideoView.getDuration());
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onCompletion() {
        // Only the progress loop stops; the buttons keep showing pause.
        contentProgressHandler.removeCallbacks(everyTimeRunnable);
    }

    /**
     * Runs on the Timer's background thread, and each run starts a new ScheduleAsyncTask with the
     * stored position. The task's onPostExecute runs on the main thread, where the overlay views
     * can be changed safely.
     */
    private class VideoTimerTask extends TimerTask {
        int position;

        VideoTimerTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            @SuppressLint("StaticFieldLeak")
            ScheduleAsyncTask scheduleAsyncTask = new ScheduleAsyncTask() {
                @Override
                protected void onPostExecute(JSONObject jsonObject) {
                    super.onPostExecute(jsonObject);

                    try {
                        // Every non-null result is saved through Artist.saveCurrentSongInPrefernce
                        // before it is inspected, whatever "is_schedule" holds.
                        if (jsonObject != null) {
                            Log.w("Timer", "scheduleAsyncTask onPostExecute");
                            Artist.saveCurrentSongInPrefernce(jsonObject.toString());
                            // A missing "is_schedule", "title", "sch_thumb_150" or "sch_image" key
                            // throws JSONException, which is printed, and the rest of the view
                            // updates are skipped.
                            if (jsonObject.getBoolean("is_schedule")) {

                                videoTextView.setText(jsonObject.getString("title"));
                                String imageUrl = jsonObject.getString("sch_thumb_150");
                                // The 150 thumbnail is preferred and "sch_image" is the fallback.
                                // If both are empty, the launcher icon is used, and Picasso also
                                // shows that icon while loading or on failure.
                                if (imageUrl.isEmpty()) {
                                    imageUrl = jsonObject.getString("sch_image");
                                }
                                if (!imageUrl.isEmpty()) {
                                    Picasso.with(VideoActivity.this).load(imageUrl).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(videoImageView);
                                } else {

                                    videoImageView.setImageResource(R.mipmap.ic_launcher);
                                }
                                videoImageView.setVisibility(View.VISIBLE);
                                videoTextView.setVisibility(View.VISIBLE);
                                videoDetailsLinearLayout.setVisibility(View.VISIBLE);
                            } else {
                                // With no schedule the image and title are removed from layout,
                                // while videoDetailsLinearLayout keeps its current visibility.
                                videoImageView.setVisibility(View.GONE);
                                videoTextView.setVisibility(View.GONE);
                                videoTextView.setVisibility(View.GONE);
                            }
                        } else {
                            Log.w("Timer", "scheduleAsyncTask onPostExecute null");
                            videoImageView.setVisibility(View.GONE);
                            videoTextView.setVisibility(View.GONE);
                            videoTextView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            scheduleAsyncTask.execute(position);
        }
    }

    /**
     * Re-enables the controls, closes any progress dialog and posts the progress loop again after
     * a seek lands.
     */
    @Override
    public void onSeekComplete() {
        Log.e(VideoActivity.class.getSimpleName(), "onSeekComplete");
        durationSeekBar.setEnabled(true);
        pauseImageButton.setEnabled(true);
        playImageButton.setEnabled(true);
        hidePD();
        contentProgressHandler.post(everyTimeRunnable);
    }

    private void playNextVideo(JSONObject jsonObject) {
        try {
            // The "mp3" value is the new stream URL, and setting it starts a prepare that ends in
            // onPrepared. If "song_id" is missing, videoUrl has already changed but the video is
            // not reloaded.
            videoUrl = jsonObject.getString("mp3");
            podCastSongID = jsonObject.getString("song_id");
            emVideoView.setVideoURI(Uri.parse(videoUrl));
            showPD(getString(R.string.loading));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError() {
        showDialog("Invalid Stream");
        // Returning true marks the error as handled by this listener, and the dialog's OK button
        // then leaves the activity.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN toggles the details overlay. ACTION_UP calls performClick so accessibility
        // click handling still runs. Returning true consumes every event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (videoDetailsLinearLayout.isShown()) {
                videoDetailsLinearLayout.setVisibility(View.INVISIBLE);
            } else {
                videoDetailsLinearLayout.setVisibility(View.VISIBLE);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, because the progress loop's own setProgress calls arrive with
        // fromUser false. Progress is in milliseconds, since max was set to the duration.
        if (fromUser) {
            if (emVideoView.isPlaying()) {
                emVideoView.seekTo(progress);
            } else {

                // When neither player is playing, for example both are paused, the drag moves the
                // bar but seeks nothing.
                if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                    castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().seek(progress);
                }
            }
            Log.e(VideoActivity.class.getSimpleName(), "onProgressChanged");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.e(VideoActivity.class.getSimpleName(), "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.e(VideoActivity.class.getSimpleName(), "onStopTrackingTouch");
    }


    //Cast Methods

    private CastStateListener castStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int i) {
            // The route button is visible for every Cast state except NO_DEVICES_AVAILABLE,
            // including NOT_CONNECTED, CONNECTING and CONNECTED.
            if (i != CastState.NO_DEVICES_AVAILABLE) {
                mediaRouteButton.setVisibility(View.VISIBLE);
            } else {
                mediaRouteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    private Runnable everyTimeRunnable = new Runnable() {
        @Override
        public void run() {

            // The runnable reschedules itself first, so it keeps ticking every 1000 ms whichever
            // branch runs, until a removeCallbacks call stops it.
            contentProgressHandler.postDelayed(everyTimeRunnable, 1000);
            if (emVideoView.isPlaying()) {
                // A position of 0 leaves the label unchanged, and an unknown duration of -1 shows
                // "/00:00" without moving the seek bar.
                if (emVideoView.getCurrentPosition() != 0) {
                    if (emVideoView.getDuration() == -1) {
                        durationTextView.setText(String.format("%s/00:00", stringForTime(emVideoView.getCurrentPosition())));
                    } else {
                        durationTextView.setText(String.format("%s/%s", stringForTime(emVideoView.getCurrentPosition()), stringForTime(emVideoView.getDuration())));
                        durationSeekBar.setProgress(emVideoView.getCurrentPosition());

                    }
                }
            } else {
                // Receiver position and duration are longs in milliseconds, cast to int to fit the
                // formatter and SeekBar.
                if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                    int position = (int) castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getApproximateStreamPosition();
                    int duration = (int) castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getStreamDuration();
                    durationTextView.setText(String.format("%s/%s", stringForTime(position), stringForTime(duration)));
                    durationSeekBar.setProgress(position);
                }
            }
        }

        // Integer division drops the milliseconds, and hours are shown only when above zero. For
        // example, 3725000 ms gives 3725 s, which is 1 h, 2 min, 5 s, so "1:02:05", while 65000 ms
        // gives "01:05".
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
     * Builds generic metadata from the current overlay title, the app name and one artwork image.
     * It then loads the URL on the receiver as a buffered stream that autoplays from
     * playBackCastPosition milliseconds. A current Cast session with a media client must exist.
     */
    public void prepareMediaCast(String url, String contentType, String metaImage, int playBackCastPosition) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoTextView.getText().toString());
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, getString(R.string.app_name));
        mediaMetadata.addImage(new WebImage(Uri.parse(metaImage)));

        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .setContentType(contentType)
                .build();


        // Unregistering before registering keeps repeated loads from attaching the status callback
        // twice.
        sessionManager.getCurrentCastSession().getRemoteMediaClient().unregisterCallback(callback);
        sessionManager.getCurrentCastSession().getRemoteMediaClient().registerCallback(callback);
        MediaLoadOptions options = new MediaLoadOptions.Builder().setAutoplay(true).setPlayPosition(playBackCastPosition).build();
        sessionManager.getCurrentCastSession().getRemoteMediaClient().load(mediaInfo, options);
    }

    /**
     * Only onSessionStarted and onSessionEnding change playback; the other callbacks just log.
     */
    private class SessionManagerListenerImplementation implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarting(CastSession castSession) {
            Log.d("CastSession", "onSessionStarting");
        }

        @Override
        public void onSessionStarted(CastSession castSession, String s) {
            Log.d("CastSession", "onSessionStarted");
            // Hand-off happens only when local video is playing: the position is captured before
            // stopPlayback, and the progress loop waits until the receiver reports PLAYING.
            if (emVideoView.isPlaying()) {
                int playbackPosition = emVideoView.getCurrentPosition();
                emVideoView.stopPlayback();
                contentProgressHandler.removeCallbacks(everyTimeRunnable);

                String url = "";
                if (getIntent().getExtras() != null && getIntent().hasExtra("image")) {
                    url = getIntent().getStringExtra("image");
                } else url = "";

                if (url.isEmpty()) {
                    url = Desing.logoBanner();
                }

                prepareMediaCast(videoUrl, contentType, url, playbackPosition);
            }
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int i) {
            Log.d("CastSession", "onSessionStartFailed");
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
            Log.d("CastSession", "onSessionEnding");


            // Only a receiver that is playing is brought back. resumeFromCast must be set before
            // setVideoURI so the coming onPrepared seeks to resumePosition; a paused receiver is
            // not reloaded locally.
            if (castSession.getRemoteMediaClient()!=null &&castSession.getRemoteMediaClient().isPlaying()){
                resumePosition = (int) castSession.getRemoteMediaClient().getApproximateStreamPosition();
                castSession.getRemoteMediaClient().stop();
                castSession.getRemoteMediaClient().unregisterCallback(callback);
                contentProgressHandler.removeCallbacks(everyTimeRunnable);
                resumeFromCast = true;
                emVideoView.setVideoURI(Uri.parse(videoUrl));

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

    /**
     * Maps the receiver's state onto the UI. Buffering shows a "Casting..." progress dialog,
     * ignored if a progress dialog already exists, and idle with an error reason shows a dialog.
     * Paused stops the loop and shows play; playing hides progress, restarts the loop and sets the
     * seek bar max to the stream duration. Any exception, such as one from a missing session, is
     * printed and ignored.
     */
    @SuppressWarnings("deprecation")
    private void onStatusUpdatedOLD() {
        try {
            int playerState = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getPlayerState();
            int idleReason = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getIdleReason();

            switch (playerState) {
                case MediaStatus.PLAYER_STATE_BUFFERING: {
                    showPD("Casting...");
                    break;
                }
                case MediaStatus.PLAYER_STATE_IDLE: {

                    Log.e("CastSession", "PLAYER_STATE_IDLE");

                    // Among idle reasons, only an error changes the UI; canceled, finished,
                    // interrupted and none are just logged.
                    switch (idleReason) {
                        case MediaStatus.IDLE_REASON_CANCELED: {
                            Log.e("CastSession", "IDLE_REASON_CANCELED");
                            break;
                        }
                        case MediaStatus.IDLE_REASON_ERROR: {
                            Log.e("CastSession", "IDLE_REASON_ERROR");
                            showDialog("Chromecast unable to cast stream");
                            break;
                        }
                        case MediaStatus.IDLE_REASON_FINISHED: {
                            Log.e("CastSession", "IDLE_REASON_FINISHED");
                            break;
                        }
                        case MediaStatus.IDLE_REASON_INTERRUPTED: {
                            Log.e("CastSession", "IDLE_REASON_INTERRUPTED");
                            break;
                        }
                        case MediaStatus.IDLE_REASON_NONE:
                            Log.e("CastSession", "IDLE_REASON_NONE");
                            break;
                    }
                    break;
                }
                case MediaStatus.PLAYER_STATE_PAUSED: {
                    Log.e("CastSession", "PLAYER_STATE_PAUSED");
                    contentProgressHandler.removeCallbacks(everyTimeRunnable);
                    playImageButton.setVisibility(View.VISIBLE);
                    pauseImageButton.setVisibility(View.INVISIBLE);
                    break;
                }
                case MediaStatus.PLAYER_STATE_PLAYING: {
                    hidePD();
                    Log.e("CastSession", "PLAYER_STATE_PLAYING");
                    contentProgressHandler.post(everyTimeRunnable);
                    durationSeekBar.setMax((int) castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getStreamDuration());
                    playImageButton.setVisibility(View.INVISIBLE);
                    pauseImageButton.setVisibility(View.VISIBLE);
                    break;
                }
                case MediaStatus.PLAYER_STATE_UNKNOWN: {
                    Log.e("CastSession", "PLAYER_STATE_UNKNOWN");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in prepareMediaCast and removed in onSessionEnding and onDestroy. Of its
     * overrides, only onStatusUpdated does work, and it forwards each receiver status change to
     * onStatusUpdatedOLD.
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
}
