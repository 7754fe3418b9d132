/*
 * Shows one podcast episode, described by a JSON string passed in the fragment arguments, and
 * controls its playback through PodcastService using started-service intents. Two receivers are
 * registered in onResume and unregistered in onPause: one passes buffering states to showPD and
 * the other passes playback progress to updateUI. The time seek bar sends the user's chosen
 * position back to the service as a broadcast. The static flags isPlaying, isPause and mp3Url on
 * PodcastService and NewRadioService decide which icon the play/pause button shows and whether a
 * tap resumes, pauses or restarts playback. Volume is tied to the music stream through
 * AudioManager, and the Desing light or dark mode picks every icon and color.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvanix.unicornradio.NewRadioService;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Song;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastPlayerFragment extends Fragment implements View.OnClickListener {

    TextView titleTextView, descriptionTextView, timeTextView;
    SeekBar timeSeekBar, volumeSeekBar;
    ParallaxScrollView parallaxScrollView;
    ImageButton playPauseButton, pauseButton;
    ImageView muteVolumeImageView, podastThumbImageView, maxVolumeImageView;
    /**
     * Duration of the current media, taken from the mediamax extra of the last progress broadcast
     * and used as the time seek bar's maximum.
     */
    private int seekMax;
    AudioManager audioManager;
    /**
     * Guards broadcastReciever so it is registered and unregistered at most once per resume/pause
     * cycle; unregistering a receiver that is not registered would throw.
     */
    boolean mBroadcastIsRegistered;
    /**
     * Ensures the podcastPost request is sent at most once per fragment instance, on the first
     * play/pause tap.
     */
    private boolean sendPost = false;
    /**
     * Reusable broadcast with action PodcastService.BROADCAST_SEEKBAR; its seekpos extra is
     * overwritten on each user seek.
     */
    Intent intent;
    public static final String BROADCAST_SEEKBAR = "com.unicornradio.almasaaradio.seekbar";
    /**
     * Parsed from the "json" argument; the code reads its mp3, description, name, podcast_image
     * and song_id keys.
     */
    JSONObject podcastJsonObject;
    LinearLayout scrollLinearLayout;
    /**
     * Static, so the value is shared by every instance of this fragment; 1 means the service
     * reported the track as finished.
     */
    private static int songEnded;
    /**
     * Buffering dialog; BufferDialogue replaces it each time a buffering state of 1 arrives, and
     * the other states dismiss the latest one.
     */
    private AlertHelper progressBar;
    private boolean mBufferBroadcastIsRegistered;


    /**
     * Listens for PodcastService.BROADCAST_BUFFER while the fragment is resumed and hands each
     * intent to showPD.
     */
    private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            showPD(intent);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.podcast_player_layout, null);
        try {
            // Parsing must happen before initViews, because initViews and setTextViews read the
            // description, name and image from this object.
            podcastJsonObject = new JSONObject(getArguments().getString("json", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initViews(view);
        // Requests the callback to onCreateOptionsMenu, where the host's menu is adjusted for
        // phones.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Tablets keep the menu unchanged.
        if (Desing.isTabletDevice()) {
            return;
        }
        // On phones the first three items are hidden and disabled and the fourth is shown, so the
        // inflated menu must have at least four items in this order.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);


    }


    public void onPause() {
        super.onPause();

        // Both receivers are dropped when the fragment pauses, so buffering and progress updates
        // only reach a visible fragment.
        if (mBufferBroadcastIsRegistered) {
            getActivity().unregisterReceiver(broadcastBufferReceiver);
            mBufferBroadcastIsRegistered = false;
        }
        if (mBroadcastIsRegistered) {
            getActivity().unregisterReceiver(broadcastReciever);
            mBroadcastIsRegistered = false;
        }
    }

    public void onResume() {
        super.onResume();

        // Registration happens here rather than in onCreateView so it pairs with the unregistering
        // in onPause.
        if (!mBufferBroadcastIsRegistered) {
            getActivity().registerReceiver(broadcastBufferReceiver, new IntentFilter(
                    PodcastService.BROADCAST_BUFFER));
            mBufferBroadcastIsRegistered = true;

        }
        if (!mBroadcastIsRegistered) {
            getActivity().registerReceiver(broadcastReciever, new IntentFilter(
                    PodcastService.BROADCAST_ACTION));
            mBroadcastIsRegistered = true;
        }


        // Radio playback takes precedence: while the radio plays, this episode is not playing, so
        // the button offers play.
        if (NewRadioService.isPlaying) {
            if (Desing.isLightMode()) {
                playPauseButton.setImageResource(R.drawable.light_play_selector);
            } else {
                playPauseButton.setImageResource(R.drawable.dark_play_selector);
            }
        } else if (PodcastService.isPlaying) {
            try {
                // The button reflects the pause state only when the service holds this episode's
                // mp3. For example, paused on this episode shows play, playing it shows pause, and
                // any other episode shows play.
                if (podcastJsonObject.getString("mp3").equals(PodcastService.mp3Url)) {
                    if (PodcastService.isPause) {
                        if (Desing.isLightMode()) {
                            playPauseButton.setImageResource(R.drawable.light_play_selector);
                        } else {
                            playPauseButton.setImageResource(R.drawable.dark_play_selector);
                        }
                    } else {
                        if (Desing.isLightMode()) {
                            playPauseButton.setImageResource(R.drawable.light_pause_selector);
                        } else {
                            playPauseButton.setImageResource(R.drawable.dark_pause_selector);
                        }
                    }
                } else {
                    if (Desing.isLightMode()) {
                        playPauseButton.setImageResource(R.drawable.light_play_selector);
                    } else {
                        playPauseButton.setImageResource(R.drawable.dark_play_selector);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (Desing.isLightMode()) {
                playPauseButton.setImageResource(R.drawable.light_play_selector);
            } else {
                playPauseButton.setImageResource(R.drawable.dark_play_selector);
            }
        }
    }

    /**
     * Forwards only user drags to the service. updateUI calls setProgress with fromUser false, so
     * progress updates do not echo back as seek requests.
     */
    private SeekBar.OnSeekBarChangeListener mp3SeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                int seekPos = seekBar.getProgress();
                // The position is in the same units as the counter extra that updateUI sets as
                // progress.
                intent.putExtra("seekpos", seekPos);
                getActivity().sendBroadcast(intent);
            }

        }
    };

    /**
     * Finds the views, wires listeners and applies the theme; it relies on podcastJsonObject
     * having been parsed first.
     */
    public void initViews(View view) {
        parallaxScrollView = (ParallaxScrollView) view.findViewById(R.id.podcastParallaxScrollView);
        timeSeekBar = (SeekBar) view.findViewById(R.id.mp3seekBar);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.mp3volumeSeekBar);
        timeTextView = (TextView) view.findViewById(R.id.mp3TimeTextView);
        descriptionTextView = (TextView) view.findViewById(R.id.mp3DescriptionTextView);
        playPauseButton = (ImageButton) view.findViewById(R.id.mp3playPauseImageButton);
        pauseButton = (ImageButton) view.findViewById(R.id.mp3pauseImageButton);
        muteVolumeImageView = (ImageView) view.findViewById(R.id.mp3muteVolumeImageView);
        maxVolumeImageView = (ImageView) view.findViewById(R.id.mp3fullVolumeImageView);
        titleTextView = (TextView) view.findViewById(R.id.podcstTitleTextView);
        scrollLinearLayout = (LinearLayout) view.findViewById(R.id.scrollLinearLayout);
        playPauseButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        muteVolumeImageView.setOnClickListener(this);
        maxVolumeImageView.setOnClickListener(this);
        timeSeekBar.setOnSeekBarChangeListener(mp3SeekListener);
        // Created here so it exists before any user seek can reach mp3SeekListener.
        intent = new Intent(
                PodcastService.BROADCAST_SEEKBAR);
        try {
            descriptionTextView.setText(podcastJsonObject.getString("description"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // These settings let the description scroll on its own inside the parallax scroll view.
        descriptionTextView.setScrollbarFadingEnabled(true);
        descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
        descriptionTextView.setSelected(true);
        descriptionTextView.setFocusableInTouchMode(true);
        setTextViews();


        initVolumeContorl();


        // On phones the background comes from the design color; Color.parseColor throws
        // IllegalArgumentException on a value it cannot parse. Tablets keep the layout's
        // background.
        if (!Desing.isTabletDevice()) {
            String color = Desing.getDesingColor("background_color");
            view.setBackgroundColor(Color.parseColor(color));
            scrollLinearLayout.setBackgroundColor(Color.parseColor(color));
        }

        // Touching the outer scroll view lets the parent intercept touches again; returning false
        // leaves normal touch handling in place.
        parallaxScrollView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the parent scroll intercept touches again
                descriptionTextView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Touching the description stops the parent from intercepting, so a drag scrolls the text
        // instead of the outer view.
        descriptionTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                descriptionTextView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Applies light or dark icons, text colors and seek bar drawables, then sets the title and the
     * optional header image.
     */
    public void setTextViews() {
        if (Desing.isLightMode()) {
            muteVolumeImageView.setImageResource(R.mipmap.light_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.light_volume_on);
            playPauseButton.setImageResource(R.drawable.light_play_selector);
            timeTextView.setTextColor(Color.BLACK);
            descriptionTextView.setTextColor(Color.BLACK);
            titleTextView.setTextColor(Color.BLACK);
            timeSeekBar.setThumb(ResourcesCompat.getDrawable(getResources(), R.drawable.light_thumb,null));
            volumeSeekBar.setThumb(ResourcesCompat.getDrawable(getResources(), R.drawable.light_thumb, null));
            volumeSeekBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.light_volume_progress, null));
            timeSeekBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.light_volume_progress, null));
        } else {
            muteVolumeImageView.setImageResource(R.mipmap.dark_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.dark_volume_on);
            playPauseButton.setImageResource(R.drawable.dark_play_selector);
            timeTextView.setTextColor(Color.WHITE);
            descriptionTextView.setTextColor(Color.WHITE);
            titleTextView.setTextColor(Color.WHITE);
            timeSeekBar.setThumb(ResourcesCompat.getDrawable(getResources(), R.drawable.dark_thumb,null));
            volumeSeekBar.setThumb(ResourcesCompat.getDrawable(getResources(), R.drawable.dark_thumb,null));
            volumeSeekBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dark_volume_progress,null));
            timeSeekBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dark_volume_progress,null));
        }
        try {
            titleTextView.setText(podcastJsonObject.getString("name"));
            // A parallax header is inflated only when an image URL is present; Picasso loads it
            // into the header image view asynchronously.
            if (!podcastJsonObject.getString("podcast_image").equals("")) {
                View header = getActivity().getLayoutInflater().inflate(R.layout.paralle_scroll_header, parallaxScrollView, false);
                podastThumbImageView = (ImageView) header.findViewById(R.id.parralexImageView);
                parallaxScrollView.setParallaxView(header);
                Picasso.with(getActivity()).load(podcastJsonObject.getString("podcast_image")).into(podastThumbImageView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the volume seek bar one to one onto the music stream's volume steps. For example, with
     * a stream maximum of 15 the bar runs from 0 to 15.
     */
    public void initVolumeContorl() {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Starts the bar at the current system volume so the first drag does not jump.
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // There is no fromUser check, so programmatic setProgress calls from the mute and
                // max buttons and from onKeyUp also write the stream volume. Flag 0 shows no
                // system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, 0);
            }
        });
    }

    /**
     * Consumes the volume keys on key down so the volume changes only once, in onKeyUp, instead of
     * also through default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return false;
    }

    /**
     * Adjusts the music stream by one step, then syncs the seek bar; that setProgress fires the
     * volume listener, which writes the same value again.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, 0);
            volumeSeekBar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, 0);
            volumeSeekBar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;
        }

        return false;
    }

    /**
     * Views without a case, including pauseButton, fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mp3muteVolumeImageView:
                // Goes through the volume listener, which sets the stream volume to 0; the max
                // button likewise sets it to the bar's maximum.
                volumeSeekBar.setProgress(0);
                break;

            case R.id.mp3fullVolumeImageView:
                volumeSeekBar.setProgress(volumeSeekBar.getMax());
                break;
            case R.id.mp3playPauseImageButton:
                playPauseAction();
                break;
            default:
                break;
        }
    }

    /**
     * Chooses among resuming, pausing and restarting, based on PodcastService's static flags and
     * on whether its mp3Url matches this episode.
     */
    private void playPauseAction() {
        if (!sendPost) {
            Song song = new Song();
            try {
                // Sent only on the first tap because of sendPost; if song_id is missing the
                // exception is logged and the flag is still set.
                song.podcastPost(podcastJsonObject.getString("song_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendPost = true;
        }
        // Stops RadioService before the podcast service is addressed.
        getActivity().stopService(new Intent(getActivity(), RadioService.class));
        if (PodcastService.isPlaying) {
            try {

                if (podcastJsonObject.getString("mp3").equals(PodcastService.mp3Url)) {
                    // Both branches send the same PAUSE_MP3 action; only the icon differs. A
                    // paused episode shows pause afterwards, while a playing episode shows play.
                    if (PodcastService.isPause) {
                        Intent intent = new Intent(getActivity(), PodcastService.class);
                        intent.setAction("PAUSE_MP3");
                        getActivity().startService(intent);

                        if (Desing.isLightMode()) {
                            playPauseButton.setImageResource(R.drawable.light_pause_selector);
                        } else {
                            playPauseButton.setImageResource(R.drawable.dark_pause_selector);
                        }

                    } else {
                        Intent intent = new Intent(getActivity(), PodcastService.class);
                        intent.setAction("PAUSE_MP3");
                        getActivity().startService(intent);
                        if (Desing.isLightMode()) {
                            playPauseButton.setImageResource(R.drawable.light_play_selector);
                        } else {
                            playPauseButton.setImageResource(R.drawable.dark_play_selector);
                        }
                    }

                } else {
                    // A different episode is loaded: the service is stopped and then started with
                    // PLAY_MP3 and this episode's mp3. The icon is left to the buffering
                    // broadcasts.
                    getActivity().stopService(new Intent(getActivity(), PodcastService.class));
                    Intent intent = new Intent(getActivity(), PodcastService.class);
                    intent.setAction("PLAY_MP3");
                    intent.putExtra("mp3", podcastJsonObject.getString("mp3"));
                    getActivity().startService(intent);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Nothing is playing, so the service is started fresh; showPD updates the icon once
            // the buffering states arrive.
            Intent intent = new Intent(getActivity(), PodcastService.class);
            intent.setAction("PLAY_MP3");
            try {
                intent.putExtra("mp3", podcastJsonObject.getString("mp3"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getActivity().startService(intent);

        }

    }

    /**
     * The getActivity check skips the dialog when the fragment is detached; each call builds a new
     * dialog and overwrites progressBar.
     */
    private void BufferDialogue() {
        if (getActivity() != null) {
            // type 5: progress dialog
            progressBar = new AlertHelper(getActivity(),
                    5);

            progressBar.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressBar.setTitleText(getString(R.string.buffring));
            progressBar.setContentText(getString(R.string.connecting_to_staion));
            progressBar.setFontStyle(FontHelper.getRegularType());

            // Cancelable, so the user can close the dialog while buffering continues.
            progressBar.setCancelable(true);
            progressBar.show();
        }

    }

    /**
     * The buffering extra is a numeric string: 0 means ready (pause icon), 1 means buffering
     * (dialog shown, button disabled), 2 means stopped (play icon) and 3 means failure. Other
     * values are ignored, and a missing or non-numeric extra makes parseInt throw
     * NumberFormatException.
     */
    private void showPD(Intent broadcastIntent) {

        int indicator = Integer.parseInt(broadcastIntent
                .getStringExtra("buffering"));
        switch (indicator) {
            case 0:
                if (progressBar != null) {
                    progressBar.dismiss();
                }
                playPauseButton.setClickable(true);
                if (Desing.isLightMode()) {
                    playPauseButton.setImageResource(R.drawable.light_pause_selector);
                } else {
                    playPauseButton.setImageResource(R.drawable.dark_pause_selector);
                }
                break;
            case 1:
                BufferDialogue();
                // The button stays unclickable until state 0, 2 or 3 arrives.
                playPauseButton.setClickable(false);
                break;

            case 2:
                if (progressBar != null) {
                    progressBar.dismiss();
                }
                if (Desing.isLightMode()) {
                    playPauseButton.setImageResource(R.drawable.light_play_selector);
                } else {
                    playPauseButton.setImageResource(R.drawable.dark_play_selector);
                }
                playPauseButton.setClickable(true);
                break;
            case 3:
                if (progressBar != null) {
                    progressBar.dismiss();
                }
                // Clears the shared flags so onResume and the next tap in playPauseAction treat
                // nothing as playing.
                PodcastService.isPlaying = false;
                PodcastService.isPause = false;
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.server_down, Toast.LENGTH_LONG).show();
                if (Desing.isLightMode()) {
                    playPauseButton.setImageResource(R.drawable.light_play_selector);
                } else {
                    playPauseButton.setImageResource(R.drawable.dark_play_selector);
                }
                playPauseButton.setClickable(true);

                break;
        }

    }


    /**
     * Passes progress updates on only when the service's mp3Url is this episode's mp3, so a
     * fragment showing another episode ignores them.
     */
    private BroadcastReceiver broadcastReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (podcastJsonObject.getString("mp3").equals(PodcastService.mp3Url)) {
                    updateUI(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the counter, mediamax and song_ended string extras; a missing or non-numeric extra
     * makes parseInt throw NumberFormatException.
     */
    private void updateUI(Intent serviceIntent) {
        String counter = serviceIntent.getStringExtra("counter");
        String mediamax = serviceIntent.getStringExtra("mediamax");
        String strSongEnded = serviceIntent.getStringExtra("song_ended");
        int seekProgress = Integer.parseInt(counter);
        seekMax = Integer.parseInt(mediamax);
        songEnded = Integer.parseInt(strSongEnded);

        // The maximum is set before the progress so the new position is not clamped against an
        // older, smaller maximum.
        timeSeekBar.setMax(seekMax);
        timeSeekBar.setProgress(seekProgress);
        // For example, a mediamax of 3725000 gives "01:02:05" and a counter of 65000 gives
        // "01:05", which is padded to "00:01:05" so both sides match.
        String totalTime = converteTotalMilisecondsToSeconds(seekMax);
        String currentTime = converteCurrentMilisecondsToSeconds(seekProgress, totalTime);
        String timeProgress = currentTime + " / " + totalTime;
        timeTextView.setText(timeProgress);
        // When the service reports the end, the button returns to play; otherwise the icon is left
        // as it is.
        if (songEnded == 1) {
            if (Desing.isLightMode()) {
                playPauseButton.setImageResource(R.drawable.light_play_selector);
            } else {
                playPauseButton.setImageResource(R.drawable.dark_play_selector);
            }
        }
    }

    /**
     * Rounds to the nearest second and then splits it into hours, minutes and seconds. For
     * example, 125499 ms gives 125 s, which is 0 h 2 min 5 s, shown as "02:05"; hours appear only
     * when they are nonzero.
     */
    private String converteTotalMilisecondsToSeconds(int milliseconds) {
        int seconds = (int) Math.round(milliseconds * 1.0 / 1000);
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds -= hours * 3600 + minutes * 60;
        String durationString = "";
        String hoursValue = "";
        String minutesValue = "";
        String secondsValue = "";
        // Values of nine or less get a leading zero; larger values are shown as they are, so 100
        // or more hours gives three digits.
        hoursValue = hours > 9 ? hours + "" : "0" + hours;
        minutesValue = minutes > 9 ? minutes + "" : "0" + minutes;
        secondsValue = seconds > 9 ? seconds + "" : "0" + seconds;
        if (hours > 0) {
            durationString = hoursValue + ":" + minutesValue + ":" + secondsValue;

        } else {
            durationString = minutesValue + ":" + secondsValue;
        }
        return durationString;
    }


    private String converteCurrentMilisecondsToSeconds(int milliseconds, String totalTime) {
        String currentTime = converteTotalMilisecondsToSeconds(milliseconds);
        // Pads only when the total has exactly eight characters (two-digit hours), so a total of
        // 100 or more hours leaves the current time unpadded.
        if (totalTime.length() == 8 && currentTime.length() < 8) {
            currentTime = "00:" + currentTime;
        }
        return currentTime;
    }
}
