/*
 * Plays one podcast episode described by a JSON object passed in the "json" argument, showing its
 * title, description, optional header image, a position bar and a volume bar. Audio playback runs
 * in RadioService: the buttons send it play or pause intents, a user drag on the position bar
 * broadcasts a seek, and each resume sends it the episode's song_id with the
 * SERVICE_IS_PODCAST_PLAY action. Two receivers take the service's broadcasts between onResume and
 * onPause: one drives the position bar and time label for the matching song_id, the other swaps
 * the play and pause buttons by buffer state. The volume bar, the mute and max buttons and the key
 * handlers all set the music stream volume through the shared AudioManager.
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
import android.util.Log;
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

import com.jeremyfeinstein.slidingmenu.lib.DeprecateHelper;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioPlayer;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Song;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;
import com.dorvanix.unicornradio.helper.PodCastHelper;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastPlayerFragment2 extends Fragment implements View.OnClickListener {
    TextView titleTextView ;
    TextView descriptionTextView ;
    TextView timeTextView;
    SeekBar timeSeekBar ;
    SeekBar volumeSeekBar;
    ImageButton playPauseButton;
    ImageButton pauseButton ;
    ParallaxScrollView parallaxScrollView;
    ImageView muteVolumeImageView;
    ImageView maxVolumeImageView;
    /**
     * Parsed from the "json" argument in onCreateView and read for song_id, name, description and
     * podcast_image; it is also passed whole to the service and to PodCastHelper. It stays null if
     * the argument does not parse.
     */
    JSONObject podcastJsonObject;
    /**
     * Registration guards for the two receivers, so onResume never registers one twice and onPause
     * only unregisters what is registered; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    boolean mSeekbarBroadcastIsRegistered;
    private boolean mBufferBroadcastIsRegistered;
    private int seekMax ;
    AudioManager audioManager;
    ImageView podastThumbImageView;
    private static int songEnded = 0;
    /**
     * Set after the first press of play, so Song.podcastPost runs at most once per fragment
     * instance.
     */
    private boolean sendPost = false;
    private AlertHelper progressBar;
    Intent intent;
    LinearLayout scrollLinearLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.podcast_player_layout,null);
        try {
            // If the argument is missing or not valid JSON, the exception is only logged and
            // podcastJsonObject stays null.
            podcastJsonObject = new JSONObject(getArguments().getString("json",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // initViews must run after parsing, because it reads podcastJsonObject for the texts, the
        // header image and the video check.
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Tablets keep the host menu as it is. On phones the first three items are hidden and
        // disabled and the fourth is shown, which assumes the menu already holds at least four
        // items; otherwise getItem throws.
        if(Desing.isTabletDevice())
            return;
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (!mBufferBroadcastIsRegistered) {
            // The receivers are registered on the activity and live only from resume to pause, so
            // broadcasts sent while the fragment is paused are missed.
            getActivity().registerReceiver(bufferBroadcastReceiver,
                    new IntentFilter(RadioService.PODCAST_BUFFER));
            mBufferBroadcastIsRegistered = true;
        }

        if (!mSeekbarBroadcastIsRegistered) {
            getActivity().registerReceiver(seekbarBroadcastReceiver,
                    new IntentFilter(RadioService.PODCAST_SEEKBAR));
            mSeekbarBroadcastIsRegistered = true;
        }

        try {
            // This runs on every resume and after both receivers are registered, so any broadcast
            // the service sends in reply can already be received.
            Intent intent = new Intent(getActivity(), RadioService.class);
            intent.setAction(RadioService.SERVICE_IS_PODCAST_PLAY);
            intent.putExtra("song_id",podcastJsonObject.getString("song_id"));
            getActivity().startService(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so each registration is undone before the fragment leaves the
        // foreground.
        if (mBufferBroadcastIsRegistered) {
            getActivity().unregisterReceiver(bufferBroadcastReceiver);
            mBufferBroadcastIsRegistered = false;
        }
        if (mSeekbarBroadcastIsRegistered) {
            getActivity().unregisterReceiver(seekbarBroadcastReceiver);
            mSeekbarBroadcastIsRegistered = false;
        }
    }

    public void initViews(View view){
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
        FontHelper.applyRegularFontOnTextView(titleTextView);
        FontHelper.applyRegularFontOnTextView(descriptionTextView);
        FontHelper.applyRegularFontOnTextView(timeTextView);

        playPauseButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        muteVolumeImageView.setOnClickListener(this);
        maxVolumeImageView.setOnClickListener(this);
        timeSeekBar.setOnSeekBarChangeListener(mp3SeekListener);
        intent = new Intent(PodcastService.BROADCAST_SEEKBAR);
        try {
            descriptionTextView.setText(podcastJsonObject.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setTextViews();
        initVolumeContorl();

        // Video podcasts are handed to PodCastHelper in playPodcast rather than to the service, so
        // the position bar is hidden. INVISIBLE keeps its space in the layout.
        if(PodCastHelper.getInstance().isVideoContent(podcastJsonObject))
            timeSeekBar.setVisibility(View.INVISIBLE);

        // On phones the design background is applied to both the root and the scroll content.
        // Tablets keep the layout's own colours.
        if(!Desing.isTabletDevice()) {
            String desingColor = Desing.getDesingColor("background_color");
            view.setBackgroundColor(Color.parseColor(desingColor));
            scrollLinearLayout.setBackgroundColor(Color.parseColor(desingColor));
        }

        parallaxScrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the outer scroll view lets ancestors intercept again, undoing the
                // block set by the description's listener. Returning false leaves the event to
                // normal handling.
                descriptionTextView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }

        });

        // Let the description scroll on its own while it is being touched
        descriptionTextView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            descriptionTextView.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
            }
        });
    }

    public void setTextViews(){
        // Picks the light or dark icons, text colours and seek bar drawables. Both branches set
        // the same views, so either mode leaves nothing from the other.
        if(Desing.isLightMode()) {
            muteVolumeImageView.setImageResource(R.mipmap.light_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.light_volume_on);
            playPauseButton.setImageResource(R.drawable.light_play_selector);
            pauseButton.setImageResource(R.drawable.light_pause_selector);
            timeTextView.setTextColor(Color.BLACK);
            descriptionTextView.setTextColor(Color.BLACK);
            titleTextView.setTextColor(Color.BLACK);
            volumeSeekBar.setProgressDrawable(DeprecateHelper.getDrawable(getResources(), R.drawable.light_scrubber_progress_horizontal));
            timeSeekBar.setProgressDrawable(DeprecateHelper.getDrawable(getResources(), R.drawable.light_scrubber_progress_horizontal));
            volumeSeekBar.setThumb(DeprecateHelper.getDrawable(getResources(), R.drawable.light_scrubber_control_selector));
            timeSeekBar.setThumb(DeprecateHelper.getDrawable(getResources(), R.drawable.light_scrubber_control_selector));
        }
        else {
            muteVolumeImageView.setImageResource(R.mipmap.dark_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.dark_volume_on);
            playPauseButton.setImageResource(R.drawable.dark_play_selector);
            pauseButton.setImageResource(R.drawable.dark_pause_selector);
            timeTextView.setTextColor(Color.WHITE);
            descriptionTextView.setTextColor(Color.WHITE);
            titleTextView.setTextColor(Color.WHITE);
            volumeSeekBar.setProgressDrawable(DeprecateHelper.getDrawable(getResources(), R.drawable.dark_scrubber_progress_horizontal));
            timeSeekBar.setProgressDrawable(DeprecateHelper.getDrawable(getResources(), R.drawable.dark_scrubber_progress_horizontal));
            volumeSeekBar.setThumb(DeprecateHelper.getDrawable(getResources(), R.drawable.dark_scrubber_control_selector));
            timeSeekBar.setThumb(DeprecateHelper.getDrawable(getResources(), R.drawable.dark_scrubber_control_selector));
        }

        try {
            // getString throws if a key is absent, which skips the rest of the block: a missing
            // name leaves the title unset and also skips the header image.
            titleTextView.setText(podcastJsonObject.getString("name"));
            // The header exists only when podcast_image is non-empty. Otherwise
            // podastThumbImageView stays null and the scroll view gets no parallax header.
            if(!podcastJsonObject.getString("podcast_image").equals("")){
                // The header is inflated without attaching, so setParallaxView can place it.
                // Picasso then loads the image into it asynchronously.
                View view = getActivity().getLayoutInflater().inflate(R.layout.paralle_scroll_header, parallaxScrollView, false);
                podastThumbImageView = (ImageView)view.findViewById(R.id.parralexImageView);
                parallaxScrollView.setParallaxView(view);
                Picasso.with(getActivity()).load(podcastJsonObject.getString("podcast_image")).into(podastThumbImageView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initVolumeContorl(){
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The bar's range matches the music stream's volume steps, from 0 to the maximum, so each
        // progress value maps one to one to a volume index.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // This also runs for programmatic changes, so the mute and max buttons and onKeyUp
                // change the volume just by setting progress. Flag 0 requests no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, arg1,0);
            }
        });
    }

    /**
     * Volume up and down presses, including repeats, are consumed here with no action and return
     * true, so the change happens once, in onKeyUp. Other keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {

            return true;

        }

        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {

            return true;

        }


        return false;

    }



    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {

            // Moves the music stream one step. It then reads the resulting level back into the
            // bar; that setProgress re-enters the bar listener, which sets the same level again.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;

        }

        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;

        }


        return false;

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mp3playPauseImageButton:
                playPodcast();
                break;
            case R.id.mp3pauseImageButton:
                pausePodcast();
                break;
            case R.id.mp3muteVolumeImageView:
                // Setting progress alone mutes, because the volume bar listener forwards it to the
                // stream.
                volumeSeekBar.setProgress(0);
                break;
            case R.id.mp3fullVolumeImageView:
                volumeSeekBar.setProgress(volumeSeekBar.getMax());
                break;
        }
    }

    private void playPodcast(){
        // The play is posted at most once per fragment instance. sendPost is set even when song_id
        // was missing and no post was made.
        if(!sendPost) {
            Song song = new Song();
            try {
                song.podcastPost(podcastJsonObject.getString("song_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendPost = true;
        }
        // Video content is handed to PodCastHelper and returns early, so it never reaches
        // RadioService.
        if(PodCastHelper.getInstance().isVideoContent(podcastJsonObject)){
            PodCastHelper.getInstance().playVideoPodcast(podcastJsonObject,getActivity());
            return;
        }
        // The JSON is both stored in the static RadioPlayer field and sent to the service as a
        // string extra.
        RadioPlayer.podcastJsonObject = podcastJsonObject;
        Intent intent = new Intent(getActivity(), RadioService.class);
        intent.setAction(RadioService.SERVICE_PODCAST_PLAY);
        intent.putExtra(RadioService.PODCAST_JSON,podcastJsonObject.toString());
        getActivity().startService(intent);
    }

    private void pausePodcast(){
        Intent intent = new Intent(getActivity(),RadioService.class);
        intent.setAction(RadioService.SERVICE_PODCAST_PAUSE);
        getActivity().startService(intent);
    }

    private SeekBar.OnSeekBarChangeListener mp3SeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d("SeekBar", "onStopTrackingTouch");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d("SeekBar", "onStartTrackingTouch");
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d("SeekBar", "onProgressChanged");
            // Only user drags send a seek. The receiver's own setProgress calls report fromUser as
            // false, so position updates do not echo back as seeks. The value is in the units of
            // the max the receiver set from the service's duration.
            if(fromUser) {
                Intent i = new Intent(RadioService.PODCAST_RECIEVER);
                i.putExtra("seek", seekBar.getProgress());
                getActivity().sendBroadcast(i);
            }
        }
    };


    private BroadcastReceiver seekbarBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String songIdString = intent.getStringExtra("song_id");
            try {
                // Broadcasts for any other song_id are ignored, so the bar shows only this
                // episode's progress.
                if(songIdString.equals(podcastJsonObject.getString("song_id"))){

                    int songPosition = intent.getIntExtra("position", 0);

                    int songDuration = intent.getIntExtra("duration", 0);
                    // Max is set before progress, so the new position is not clamped by an older,
                    // smaller max.
                    timeSeekBar.setMax(songDuration);
                    timeSeekBar.setProgress(songPosition);
                    // Example: position 65000 and duration 3725000 give a total of "01:02:05" and
                    // a current time of "01:05". The current time is padded to "00:01:05", so the
                    // label reads "00:01:05/01:02:05".
                    timeTextView.setText(converteCurrentMilisecondsToSeconds(songPosition,converteTotalMilisecondsToSeconds(songDuration)) + "/" + converteTotalMilisecondsToSeconds(songDuration));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };





    private BroadcastReceiver bufferBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra reads as 0, which shows the enabled pause button.
            int radioBuffer = intent.getIntExtra("podcastBuffer", 0);
            // Codes 0 and 2 show an enabled pause button, 1 shows it disabled, and 3 and 4 show an
            // enabled play button. Any other value changes nothing.
            switch (radioBuffer){


                case 2:
                    pauseButton.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.INVISIBLE);
                    pauseButton.setEnabled(true);
                    break;

                case 0:

                    playPauseButton.setVisibility(View.INVISIBLE);
                    pauseButton.setVisibility(View.VISIBLE);
                    pauseButton.setEnabled(true);
                    break;
                case 1:
                    // Buffering: pause shown but disabled
                    pauseButton.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.INVISIBLE);
                    pauseButton.setEnabled(false);
                    break;
                case 3:
                    playPauseButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                    playPauseButton.setEnabled(true);
                    break;
                case 4:
                    // Error: errorType carries a string resource id
                    playPauseButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                    playPauseButton.setEnabled(true);
                    int error = intent.getIntExtra("errorType",0);
                    // This int overload of makeText looks up the text as a resource, so the extra
                    // must name an existing string resource.
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    private String converteTotalMilisecondsToSeconds(int songDuration){
        // Rounds to the nearest whole second, so 1500 ms gives 2. Hours, minutes and seconds are
        // then split off, and each is padded to two digits when under 10.
        int totalSeconds = (int) Math.round(songDuration*1.0 / 1000);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds =  totalSeconds - (hours*3600) - (minutes*60);
        String hoursString;
        String minutesString;
        String secondsString;
        if(hours > 9) hoursString = hours + ""; else hoursString = "0" + hours;
        if(minutes > 9) minutesString = minutes + ""; else minutesString = "0" + minutes;
        if(seconds > 9) secondsString = seconds + ""; else secondsString = "0" + seconds;

        // The hours part appears only when it is nonzero, so results take the form "mm:ss" (5
        // characters) or "hh:mm:ss" (8 characters for up to 99 hours).
        if(hours > 0)
            return hoursString + ":" +minutesString + ":" + secondsString;
        else
            return minutesString + ":" + secondsString;

    }

    private String converteCurrentMilisecondsToSeconds(int songPosition,String totalTime){
        String time = converteTotalMilisecondsToSeconds(songPosition);
        // When the total shows hours and the current time does not, "00:" is prepended so both
        // sides of the label have the same shape. The test relies on the 8-character hh:mm:ss form
        // of the total.
        if(totalTime.length() == 8 && time.length() < 8)
            return "00:" + time;
        else
            return time;
    }
}
