/*
 * Drives the radio player screen: it loads the station list as a JSON array from Channel
 * preferences and keeps the selected index in currentStationPlayong. It turns button taps, list
 * taps and volume keys into intents with actions sent to RadioService, or opens VideoActivity for
 * video stations. Playback state comes back through three broadcast receivers registered in
 * onResume and unregistered in onPause; they update the play/pause buttons, a buffering dialog,
 * the visualizer, song metadata and the podcast position bar. volumeSeekBar does two jobs, chosen
 * by its tag: system or cast volume when tagged "other", podcast position when tagged "podcast".
 * stationsJsonArray must be loaded in onCreate before initViews indexes into it.
 */
package com.dorvanix.unicornradio.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ui.NetworkImageView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.framework.CastContext;
import com.dorvanix.unicornradio.FullScreenImageActivity;
import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioPlayer;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.VideoActivity;
import com.dorvanix.unicornradio.adapters.RadioRecycleAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.assets.FadingImageView;
import com.dorvanix.unicornradio.assets.FetchArtistJSON;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Song;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;
import com.dorvanix.unicornradio.test.VisualizerFragment;
import com.dorvanix.unicornradio.test.VisualizerHelper;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so every tappable view wired in initViews goes through the
 * single switch on view id in onClick.
 */
public class RadioPlayerFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu exists only on phones; initRightButton then shapes its first three
        // items.
        setHasOptionsMenu(!Desing.isTabletDevice());
        // Loaded here, before onCreateView, because initViews, setMainStation and every receiver
        // index into this array with currentStationPlayong.
        stationsJsonArray = Channel.getJsonObject(Channel.getPreference());
        // A retained fragment keeps the same instance across configuration changes, so
        // currentStationPlayong and isCreated survive while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    private void testing() {
        Random r = new Random();
        r.nextInt(4);
        FetchArtistJSON fetchArtistJSON = new FetchArtistJSON();
        Log.e("JSON", "JSON" + fetchArtistJSON.getArtistJson("avril lavigne", null, "hot"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containr, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.multi_channel_radio_player, null);
        initViews(v);
        // May schedule a delayed playAction for an alarm or a custom auto-play request; the timer
        // checks isAdded before touching the activity.
        playAlarmRadio();

        // isCreated is set by changeRadioSation, or by goToRadio on phones, before the view is
        // rebuilt. The old stream is stopped, the newly chosen station is played, and the flag is
        // cleared so this runs once per change.
        if (isCreated) {
            Intent intent = new Intent(getActivity(), RadioService.class);
            intent.setAction(RadioService.SERVICE_STOP);
            getActivity().startService(intent);
            try {
                playAction();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isCreated = false;

        }
        // Runs after initViews because it passes on imvFullScreenVisual, which initViews looks up.
        loadVisualizer(v);
        // RECORD_AUDIO is a runtime permission from API 23 on. The request, with code 102, is made
        // whether or not the rationale toast was shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.RECORD_AUDIO)) {
                    Toast.makeText(getActivity(), "App required access to audio", Toast.LENGTH_SHORT).show();
                }
                requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO}, 102);

            }
        }
        return v;
    }

    private void loadVisualizer(View v) {
        viewVisualizer = (RelativeLayout) v.findViewById(R.id.viewVisualizer);
        visualizerHelper = new VisualizerHelper(viewVisualizer);
        // imvFullScreenVisual is null when the inflated layout has no full-screen visualizer
        // button; the helper is then left without it.
        if (imvFullScreenVisual != null)
            visualizerHelper.imvFullScreenVisual = imvFullScreenVisual;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Tablets skip the menu setup, matching setHasOptionsMenu(false) in onCreate.
        if (Desing.isTabletDevice())
            return;
        else
            initRightButton(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // These three ids are reported as handled without any action here; every other id returns
        // false so the host can process it.
        return id == R.id.action_facebook
                || id == R.id.action_right_bar
                || id == R.id.action_twitter;
    }

    @Override
    public void onResume() {
        super.onResume();
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {


            }
        });
        // Each registered flag pairs with the same flag in onPause, so a receiver is never
        // registered twice or unregistered when it was not registered.
        if (!mBufferBroadcastIsRegisteredPodcast) {
            getActivity().registerReceiver(broadcastBufferReceiverPodcast, new IntentFilter(RadioService.PODCAST_BUFFER));
            mBufferBroadcastIsRegisteredPodcast = true;
        }
        if (!mBufferBroadcastIsRegistered) {
            getActivity().registerReceiver(broadcastBufferReceiver, new IntentFilter(RadioService.BROADCAST_BUFFER));
            mBufferBroadcastIsRegistered = true;
        }
        if (!mSeekbarBroadcastIsRegistered) {
            getActivity().registerReceiver(seekbarBroadcastReceiver, new IntentFilter(RadioService.PODCAST_SEEKBAR));
            mSeekbarBroadcastIsRegistered = true;
        }
        try {
            // Acts as a bounds check: if currentStationPlayong is -1 or past the end,
            // getJSONObject throws and the SERVICE_IS_PLAY request is skipped.
            stationsJsonArray.getJSONObject(currentStationPlayong);
            Intent intent = new Intent(getActivity(), RadioService.class);
            intent.setAction(RadioService.SERVICE_IS_PLAY);
            getActivity().startService(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reads the like state that saveLikeSongState stored in onPause.
        restoreLikeSongState();
        // Uses the same text rule as initText: the configured now-playing text when non-empty,
        // otherwise the string resource.
        String nowPlayingText = AppSetup.getNowPlayingText();
        if (nowPlayingText != null && nowPlayingText.length() > 0) {
            nowPlayingTextView.setText(nowPlayingText);
        } else
            nowPlayingTextView.setText(getString(R.string.now_playing));
        moreChannelsTextView.setText(getString(R.string.more_channels));
        if (getActivity() != null) {
            // Only the phone host activity is told the channel_id_param of the selected station;
            // other hosts are left alone.
            if (getActivity() instanceof PhoneMainActivity) {
                PhoneMainActivity phoneRadioPlayer = (PhoneMainActivity) getActivity();
                try {
                    phoneRadioPlayer.updateSelectedChannelID(stationsJsonArray.getJSONObject(currentStationPlayong).getString("channel_id_param"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering in onPause means broadcasts that arrive while paused are not seen;
        // onResume sends SERVICE_IS_PLAY to RadioService again.
        if (mBufferBroadcastIsRegistered) {
            getActivity().unregisterReceiver(broadcastBufferReceiver);
            mBufferBroadcastIsRegistered = false;
        }
        if (mBufferBroadcastIsRegisteredPodcast) {
            getActivity().unregisterReceiver(broadcastBufferReceiverPodcast);
            mBufferBroadcastIsRegisteredPodcast = false;
        }
        if (mSeekbarBroadcastIsRegistered) {
            getActivity().unregisterReceiver(seekbarBroadcastReceiver);
            mSeekbarBroadcastIsRegistered = false;
        }
        // Persisted here so restoreLikeSongState can put back the like icon on the next resume.
        saveLikeSongState();
        // Releases the visualizer; showPD case 2 loads it again when playback is reported.
        visualizerHelper.unLoad();

    }

    /**
     * Exists only on phones; tablet layouts leave this null and changeLogoImage delegates to
     * radioInterface instead.
     */
    FadingImageView bannerImageView;
    public RelativeLayout viewVisualizer;
    View imvFullScreenVisual;
    NetworkImageView artistImageView;
    TextView songTextView, artistTextView, nowPlayingTextView, moreChannelsTextView, seekBarTime;
    /**
     * videoPlayButton is looked up only on phones, so it stays null on tablets.
     */
    ImageButton playImageButton, pauseImageButton, videoPlayButton;
    /**
     * Non-null only while the buffering dialog is shown; dismiss sites set it back to null so
     * BufferDialogue can create a new one.
     */
    AlertHelper progressBar;
    /**
     * Shared between volume control and podcast position; the tag, "other" or "podcast", says
     * which listener is installed.
     */
    SeekBar volumeSeekBar;
    RecyclerView radioRecyclerView;
    ImageView upDividerImageView, downDividerImageView, muteVolumeImageView, likeImageView, maxVolumeImageView, moreChannelsImageView, nowPlayingImageView;
    FrameLayout adFrameLayout;
    /**
     * Station objects read by key, such as stream_type, server_link, channel_name, thumb_360 and
     * channel_id_param.
     */
    JSONArray stationsJsonArray;
    RadioInterface radioInterface;
    AudioManager audioManager;
    private RadioRecycleAdapter radioRecycleAdapter;
    private VisualizerHelper visualizerHelper;
    /**
     * Marks a station change that is waiting to be applied; consumed in onCreateView and in the
     * station list click listener.
     */
    private boolean isCreated = false;
    /**
     * -1 means no station has been chosen yet; setMainStation replaces it only while it is still
     * -1, so a retained instance keeps its selection.
     */
    int currentStationPlayong = -1,
            currentRadioId = -1;
    /**
     * These three flags mirror the receivers below and keep register and unregister calls
     * balanced.
     */
    private boolean mBufferBroadcastIsRegistered;
    boolean mBufferBroadcastIsRegisteredPodcast = false;
    boolean mSeekbarBroadcastIsRegistered = false;
    AdView adView;
    TextView tvCustomText;
    /**
     * Receives RadioService.PODCAST_BUFFER broadcasts and hands them to showPD2.
     */
    private BroadcastReceiver broadcastBufferReceiverPodcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPD2(intent);
        }
    };

    /**
     * Receives PODCAST_SEEKBAR broadcasts carrying the position and duration in milliseconds.
     */
    private BroadcastReceiver seekbarBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {  // the code executed when receiving the broadcast
            intent.getStringExtra("song_id");

            try {
                String streamType = stationsJsonArray.getJSONObject(currentStationPlayong).getString("stream_type");
                // Updates the bar only when the current station is a podcast and the bar is in
                // podcast mode, so a radio volume setting is never overwritten by a podcast
                // position.
                if (streamType.equalsIgnoreCase("podcast")) {
                    int pos = intent.getIntExtra("position", 0);
                    int dur = intent.getIntExtra("duration", 0);
                    if (((String) volumeSeekBar.getTag()).equalsIgnoreCase("podcast")) {
                        volumeSeekBar.setMax(dur);
                        volumeSeekBar.setProgress(pos);
                        // With pos 65000 and dur 3725000, the total is "01:02:05" and the current
                        // time "01:05" is padded to "00:01:05", giving "00:01:05/01:02:05".
                        seekBarTime.setText(converteCurrentMilisecondsToSeconds(pos, converteTotalMilisecondsToSeconds(dur)) + "/" + converteTotalMilisecondsToSeconds(dur));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Receives RadioService.BROADCAST_BUFFER broadcasts and hands them to showPD.
     */
    private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPD(intent);
        }
    };
    boolean isPlaying = false;

    /**
     * Sends one screen view to an optional tracker whose id comes from the app setup JSON, and one
     * to the tracker id in the string resources.
     */
    public void initGoogleAnalityc() {
        // Obtain the shared Tracker instance.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
        try {
            String analityc_id = AppSetup.getJsonObject(AppSetup.getPreference()).getString("google_analytics");
            // An empty configured id skips the custom tracker, and a JSONException also skips it;
            // the resource tracker below is still sent in both cases.
            if (!analityc_id.isEmpty()) {
                Tracker customTracker = analytics.newTracker(analityc_id);
                customTracker.setScreenName("RadioPlayerScreen");
                customTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Tracker tracker = analytics.newTracker(getString(R.string.analytic_tracker));
        // Set screen name.
        tracker.setScreenName("RadioPlayerScreen");

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * used to initialize and find views by ids
     */
    public void initViews(View v) {
        // Phone-only views; on tablets bannerImageView, videoPlayButton and adFrameLayout stay
        // null, which is why later code guards them with isTabletDevice or null checks.
        if (!Desing.isTabletDevice()) {
            bannerImageView = (FadingImageView) v.findViewById(R.id.bannerImageView);
            videoPlayButton = (ImageButton) v.findViewById(R.id.videoPlayImageButton);
            adFrameLayout = (FrameLayout) v.findViewById(R.id.adViewLayout);
        }
            artistImageView = (NetworkImageView) v.findViewById(R.id.artistImageView);
            upDividerImageView = (ImageView) v.findViewById(R.id.upperDividerImageView);
            downDividerImageView = (ImageView) v.findViewById(R.id.downDividerImageView);
            muteVolumeImageView = (ImageView) v.findViewById(R.id.muteVolumeImageView);
            maxVolumeImageView = (ImageView) v.findViewById(R.id.maxVolumeImageView);
            likeImageView = (ImageView) v.findViewById(R.id.likeImageView);
            nowPlayingTextView = (TextView) v.findViewById(R.id.nowPlayingTextView);
            moreChannelsTextView = (TextView) v.findViewById(R.id.moreChannelTextView);
            artistTextView = (TextView) v.findViewById(R.id.songArtistTextView);
            songTextView = (TextView) v.findViewById(R.id.songTitleTextView);
            playImageButton = (ImageButton) v.findViewById(R.id.playImageButton);
            pauseImageButton = (ImageButton) v.findViewById(R.id.pauseImageButton);
            volumeSeekBar = (SeekBar) v.findViewById(R.id.volumeSeekBar);
            radioRecyclerView = (RecyclerView) v.findViewById(R.id.stationsRecycleView);
            moreChannelsImageView = (ImageView) v.findViewById(R.id.emailImageView);
            nowPlayingImageView = (ImageView) v.findViewById(R.id.imageView9);

            tvCustomText = (TextView) v.findViewById(R.id.tvCustomText);
            seekBarTime = (TextView) v.findViewById(R.id.seekBarTime);

            // Optional in the layout, so the listener is attached only when the view exists.
            imvFullScreenVisual = v.findViewById(R.id.imvFullScreenVisual);
            if (imvFullScreenVisual != null) {
                imvFullScreenVisual.setOnClickListener(this);
            }
            FontHelper.applyRegularFontOnTextView(nowPlayingTextView);
            FontHelper.applyRegularFontOnTextView(moreChannelsTextView);
            FontHelper.applyBoldFontOnTextView(songTextView);
            FontHelper.applyRegularFontOnTextView(artistTextView);
            FontHelper.applyRegularFontOnTextView(tvCustomText);

            playImageButton.setOnClickListener(this);
            pauseImageButton.setOnClickListener(this);
            likeImageView.setOnClickListener(this);
            muteVolumeImageView.setOnClickListener(this);
            maxVolumeImageView.setOnClickListener(this);
            artistImageView.setOnClickListener(this);
            songTextView.setOnClickListener(this);
            artistTextView.setOnClickListener(this);

            // Needs an arguments bundle; "position" defaults to 0 and matters only in mosaic mode
            // or while no station has been chosen.
            setMainStation(getArguments().getInt("position", 0));
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
            // would abort view creation.
            String color = Desing.getDesingColor("background_color");

            if (!Desing.isTabletDevice()) {
                videoPlayButton.setOnClickListener(this);
            }

            v.findViewById(R.id.radioLayout).setBackgroundColor(Color.parseColor(color));
            setTextViews();

            // The adapter is built with currentStationPlayong, so setMainStation must run first to
            // fix the index.
            setMultiStationsHorizentalScrollView();
            initVolumeContorl();
            initGoogleAnalityc();
            // tvCustomText may be absent from a layout variant, hence the null check before the
            // status text and color are applied.
            if (AppSetup.haveStatusText()) {
                if (tvCustomText != null) {
                    tvCustomText.setText(AppSetup.getStatusText());
                    tvCustomText.setTextColor(AppSetup.getStatusColor());
                }
            }

    }


    /**
     * Picks black text and light assets in light mode, white text and dark assets otherwise; the
     * dividers and the more-channels label are restyled only when the station strip is shown.
     */
    public void setTextViews() {
        if (Desing.isLightMode()) {
            nowPlayingTextView.setTextColor(Color.BLACK);
            seekBarTime.setTextColor(Color.BLACK);
            if (isMultiChannle()) {

                moreChannelsTextView.setTextColor(Color.BLACK);
                upDividerImageView.setImageResource(R.mipmap.light_devider);
                downDividerImageView.setImageResource(R.mipmap.light_devider);
            }
            artistTextView.setTextColor(Color.BLACK);
            songTextView.setTextColor(Color.BLACK);
            playImageButton.setImageResource(R.drawable.light_play_selector);
            pauseImageButton.setImageResource(R.drawable.light_pause_selector);
            muteVolumeImageView.setImageResource(R.mipmap.light_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.light_volume_on);
            volumeSeekBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.light_scrubber_progress_horizontal, null));
            volumeSeekBar.setThumb(ResourcesCompat.getDrawable(getResources(), R.drawable.light_scrubber_control_selector, null));
        } else {
            nowPlayingTextView.setTextColor(Color.WHITE);
            seekBarTime.setTextColor(Color.WHITE);
            if (isMultiChannle()) {

                moreChannelsTextView.setTextColor(Color.WHITE);
                upDividerImageView.setImageResource(R.mipmap.dark_devider);
                downDividerImageView.setImageResource(R.mipmap.dark_devider);
            }
            artistTextView.setTextColor(Color.WHITE);
            songTextView.setTextColor(Color.WHITE);
            playImageButton.setImageResource(R.drawable.dark_play_selector);
            pauseImageButton.setImageResource(R.drawable.dark_pause_selector);
            muteVolumeImageView.setImageResource(R.mipmap.dark_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.dark_volume_on);
            volumeSeekBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dark_scrubber_progress_horizontal, null));
            volumeSeekBar.setThumb(ResourcesCompat.getDrawable(getResources(), R.drawable.dark_scrubber_control_selector, null));
        }
    }


    /**
     * Refreshes the two header labels with the same fallback rule used in onResume.
     */
    public void initText() {
        String nowPlayingText = AppSetup.getNowPlayingText();
        if (nowPlayingText != null && nowPlayingText.length() > 0) {
            nowPlayingTextView.setText(nowPlayingText);
        } else
            nowPlayingTextView.setText(getString(R.string.now_playing));
        moreChannelsTextView.setText(R.string.more_channels);
    }

    public void initFont() {
        FontHelper.applyRegularFontOnTextView(nowPlayingTextView);
        FontHelper.applyRegularFontOnTextView(moreChannelsTextView);
        FontHelper.applyRegularFontOnTextView(songTextView);
        FontHelper.applyRegularFontOnTextView(artistTextView);
        FontHelper.applyRegularFontOnTextView(tvCustomText);
        // Rebinds the station rows; needs radioRecycleAdapter, which exists only after
        // setMultiStationsHorizentalScrollView has run.
        radioRecycleAdapter.notifyDataSetChanged();
    }

    /**
     * Stores one boolean, "like", in a private preferences file named after this class.
     */
    public void saveLikeSongState() {
        SharedPreferences localValues = getActivity().getSharedPreferences(RadioPlayerFragment.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localValues.edit();
        // The tag is set to "like" or "unlike" by restoreLikeSongState, initLikeButton and
        // likeSong; a null tag here would throw.
        if (likeImageView.getTag().equals("like")) {
            editor.putBoolean("like", true);
        } else
            editor.putBoolean("like", false);
        // commit writes synchronously, so the value is on disk before the fragment is paused.
        editor.commit();
    }

    public void restoreLikeSongState() {
        SharedPreferences localValues = getActivity().getSharedPreferences(RadioPlayerFragment.class.getSimpleName(), Context.MODE_PRIVATE);
        boolean likeState = localValues.getBoolean("like", false);
        // A stored true shows the filled favorite icon; false shows the outline matching the light
        // or dark theme.
        if (likeState) {
            likeImageView.setImageResource(R.mipmap.favorite);
            likeImageView.setTag("like");
        } else {
            likeImageView.setImageResource(Desing.isLightMode() ? R.mipmap.light_favorite : R.mipmap.dark_favorite);
            likeImageView.setTag("unlike");
        }
        // Hides the button when there is no song text or no artist JSON tag, since likeSong needs
        // both.
        if ((artistTextView.getText().toString().trim().isEmpty() && songTextView.getText().toString().trim().isEmpty()) || artistImageView.getTag() == null) {
            likeImageView.setVisibility(View.GONE);
        }
    }

    /**
     * used to initialize volume controler
     */
    public void initVolumeContorl() {
        // Fetched once and reused by the seek bar listener and the volume key handlers.
        if (audioManager == null)
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Marks the bar as a volume control; seekbarBroadcastReceiver checks this tag before
        // writing a podcast position.
        volumeSeekBar.setTag("other");
        // The bar runs from 0 to the music stream's maximum and starts at the current stream
        // volume.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // With a connected cast session the volume goes to the remote player as a
                // fraction; for example, progress 9 of max 15 sends 0.6.
                if (CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession().isConnected()) {
                    CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession().getRemoteMediaClient().setStreamVolume((double) i / seekBar.getMax());
                } else {
                    try {
                        // For podcast stations the local stream volume is left alone, since the
                        // bar then stands for position.
                        if (!stationsJsonArray.getJSONObject(currentStationPlayong).getString("stream_type").equalsIgnoreCase("podcast"))
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public boolean isMultiChannle() {
        // True only when the array length is not 1 and the slider is enabled; this is the negation
        // of the test in setMultiStationsHorizentalScrollView that hides the strip.
        return !(stationsJsonArray.length() == 1 || !AppSetup.isSlider());
    }

    /**
     * Chooses a logo URL: thumb_360, then bg_image when thumb_360 is empty, then the design
     * logobanner when both are empty.
     */
    public void changeLogoImage(int position) {
        try {
            String logoUrl;
            if (stationsJsonArray.getJSONObject(position).getString("thumb_360").isEmpty())
                logoUrl = stationsJsonArray.getJSONObject(position).getString("bg_image");
            else
                logoUrl = stationsJsonArray.getJSONObject(position).getString("thumb_360");
            if (logoUrl.isEmpty()) {
                logoUrl = Desing.getJsonObject(Desing.getPreference()).getString("logobanner");
            }
            // Tablets pass the whole station object to radioInterface and leave the rest to it;
            // phones load the banner themselves.
            if (Desing.isTabletDevice()) {
                if (radioInterface != null)
                    radioInterface.changeRadioImage(stationsJsonArray.getJSONObject(position));
            } else {
                // Spaces are percent-encoded as %20 before the URL goes to the Volley image
                // loader.
                bannerImageView.setImageUrl(logoUrl.replace(" ", "%20"), AppController.getInstance().getImageLoader());
                // The video button is shown only for stream_type "video"; an "mp4" station hides
                // it here.
                if (stationsJsonArray.getJSONObject(position).getString("stream_type").equals("video")) {
                    videoPlayButton.setEnabled(true);
                    videoPlayButton.setVisibility(View.VISIBLE);
                } else {
                    videoPlayButton.setEnabled(false);
                    videoPlayButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Runs even after a failed lookup above, so Channel always records the requested position.
        Channel.setCurrentStation(position);
    }


    /**
     * to set station to play when application start
     */
    public void setMainStation(Integer selectedPosition) {
        // In mosaic mode the tapped position is used; otherwise the first station whose "main" is
        // not -1 gives a 1-based index. For example, main values [-1, 3, -1] select index 2, and
        // none found leaves 0.
        int newStation = 0;
        if (AppSetup.isMosaic()) {
            if (currentStationPlayong == -1)
                currentStationPlayong = selectedPosition;
        } else {
            if (currentStationPlayong == -1) {
                currentStationPlayong = 0;
                try {
                    for (int i = 0; i < stationsJsonArray.length(); i++) {
                        if (stationsJsonArray.getJSONObject(i).getInt("main") != -1) {
                            newStation = stationsJsonArray.getJSONObject(i).getInt("main") - 1;
                            currentStationPlayong = newStation;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Switches the seek bar and song area into podcast or volume mode before the logo is
        // shown.
        changeRadioStationCheckForPodcast();
        changeLogoImage(currentStationPlayong);
        Channel.setCurrentStation(currentStationPlayong);
        // Published on RadioPlayer so other code can read the last chosen index.
        RadioPlayer.lastSaveIndex = currentStationPlayong;
    }

    /**
     * The alarm flag is cleared first so one alarm triggers at most one delayed play.
     */
    public void playAlarmRadio() {
        if (AppSetup.isAlarmOn()) {
            AppSetup.setIsAlarmOn(false);
            // Timer tasks run on a background thread, so each checks isAdded and posts playAction
            // to the UI thread; the alarm waits 1000 ms, custom auto-play 1500 ms.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isAdded())
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                playAction();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 1000);
        } else {

            // Auto-play happens only when the "custom_auto_play" argument equals "yes", ignoring
            // case.
            if (getArguments() != null && getArguments().containsKey("custom_auto_play") && getArguments().getString("custom_auto_play").equalsIgnoreCase("yes")) {

                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isAdded())
                            return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    playAction();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, 1500);
            }
        }
    }

    /**
     * Only records the choice and marks it pending; onCreateView stops the service and plays it
     * when the view is next built.
     */
    public void changeRadioSation(int position) {

        currentStationPlayong = position;
        isCreated = true;
    }

    /**
     * used to play the given station
     */
    public void goToRadio(int position) {
        if (Desing.isTabletDevice()) {
            currentStationPlayong = position;
            radioRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Paint p = new Paint();
                    // Estimates the item width as the channel name measured at 22 times the
                    // display density, plus 20 density units of padding.
                    float scale = getResources().getDisplayMetrics().density;
                    p.setTextSize(22 * scale);
                    String stationName = "";
                    try {
                        stationName = ((RadioRecycleAdapter) radioRecyclerView.getAdapter()).getStation(currentStationPlayong).getString("channel_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Offset = half the list width minus half that estimate; with density 2, width
                    // 1080 and a 200 px name, length is 240 and the offset is 420.
                    int length = (int) p.measureText(stationName, 0, stationName.length()) + ((int) (20 * scale));
                    ((LinearLayoutManager) radioRecyclerView.getLayoutManager()).scrollToPositionWithOffset(currentStationPlayong, radioRecyclerView.getWidth() / 2 - length / 2);

                    changeLogoImage(currentStationPlayong);
                    Intent intent = new Intent(getActivity(), RadioService.class);
                    intent.setAction(RadioService.SERVICE_STOP);
                    getActivity().startService(intent);
                    try {
                        playAction();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

        } else {
            currentStationPlayong = position;
            isCreated = true;
        }
        RadioPlayer.lastSaveIndex = currentStationPlayong;
    }

    /**
     * used to set up the horizontal stations list
     */
    public void setMultiStationsHorizentalScrollView() {
        // The adapter receives the starting index of the selected station.
        radioRecycleAdapter = new RadioRecycleAdapter(currentStationPlayong);
        radioRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        radioRecyclerView.setLayoutManager(mLayoutManager);
        radioRecyclerView.setAdapter(radioRecycleAdapter);
        // A single station or a disabled slider hides the strip; INVISIBLE keeps its layout space
        // so the rest of the screen does not move.
        if (stationsJsonArray.length() == 1 || !AppSetup.isSlider()) {
            downDividerImageView.setVisibility(View.INVISIBLE);
            upDividerImageView.setVisibility(View.INVISIBLE);
            moreChannelsImageView.setVisibility(View.INVISIBLE);
            moreChannelsTextView.setVisibility(View.INVISIBLE);
            radioRecyclerView.setVisibility(View.INVISIBLE);
        }
        // Delayed 500 ms so the list has been laid out and getWidth returns its real width for the
        // centering offset.
        radioRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay; without this check
                // getActivity would return null.
                if (isAdded()) {
                    Paint p = new Paint();
                    float scale = getActivity().getResources().getDisplayMetrics().density;
                    p.setTextSize(22 * scale);
                    String stationName = "";
                    try {
                        stationName = ((RadioRecycleAdapter) radioRecyclerView.getAdapter()).getStation(currentStationPlayong).getString("channel_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int length = (int) p.measureText(stationName, 0, stationName.length()) + ((int) (20 * scale));
                    ((LinearLayoutManager) radioRecyclerView.getLayoutManager()).scrollToPositionWithOffset(currentStationPlayong, radioRecyclerView.getWidth() / 2 - length / 2);
                    changeLogoImage(currentStationPlayong);
                }
            }
        }, 500);
        // Every tap centers the tapped item and rebinds the list. While a change is pending, a tap
        // on a different station is ignored; otherwise the logo is refreshed.
        radioRecycleAdapter.setOnItemClickListener(new RadioRecycleAdapter.RadioClickListener() {
            @Override
            public void onRadioClick(int position, View v) {
                ((LinearLayoutManager) radioRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, radioRecyclerView.getWidth() / 2 - v.getWidth() / 2);
                radioRecyclerView.getAdapter().notifyDataSetChanged();
                if (position != currentStationPlayong && isCreated) {
                    return;
                }
                changeLogoImage(position);
                // The stream is switched only for a new station, or for the same station when a
                // change is still pending; a plain re-tap of the current station just refreshes
                // the logo.
                if (position != currentStationPlayong || (position == currentStationPlayong && isCreated)) {
                    isCreated = false;
                    currentStationPlayong = position;
                    Channel.setCurrentStation(position);
                    if (!isAdded())
                        return;
                    Intent intent = new Intent(getActivity(), RadioService.class);
                    boolean playPodcast = false;
                    try {
                        String streamType = stationsJsonArray.getJSONObject(currentStationPlayong).getString("stream_type");
                        // Video and mp4 stations stop the audio service and open the video player;
                        // podcasts stop the service; other stations use SERVICE_STOP_AND_PLAY. The
                        // station JSON is attached in every case.
                        if (streamType.equals("video") || streamType.equals("mp4")) {
                            intent.setAction(RadioService.SERVICE_STOP);
                            playVideo(stationsJsonArray.getJSONObject(currentStationPlayong).getString("server_link"));
                            hideCurrentSong(true);
                        } else if (streamType.equals("podcast")) {
                            // Read before the stop takes effect, so playAction below restarts
                            // playback with the podcast only when radio was playing.
                            playPodcast = CommonCode.getInstance().isRadioPlaying;
                            intent.setAction(RadioService.SERVICE_STOP);
                        } else {
                            intent.setAction(RadioService.SERVICE_STOP_AND_PLAY);
                        }
                        intent.putExtra(RadioService.STATION_JSON, stationsJsonArray.get(currentStationPlayong).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getActivity().startService(intent);
                    if (playPodcast) {
                        try {
                            playAction();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    RadioPlayer.lastSaveIndex = currentStationPlayong;
                    if (getActivity() != null) {
                        if (getActivity() instanceof PhoneMainActivity) {
                            PhoneMainActivity phoneRadioPlayer = (PhoneMainActivity) getActivity();
                            try {
                                phoneRadioPlayer.updateSelectedChannelID(stationsJsonArray.getJSONObject(currentStationPlayong).getString("channel_id_param"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    // Applied last so the seek bar mode matches the station now selected.
                    changeRadioStationCheckForPodcast();
                }
            }
        });
    }

    /**
     * For podcasts the song area is cleared and hidden, the volume icons are hidden and the bar
     * becomes a position bar with a time label; otherwise the bar goes back to volume control and
     * the time label is cleared.
     */
    public void changeRadioStationCheckForPodcast() {
        try {
            String streamType = stationsJsonArray.getJSONObject(currentStationPlayong).getString("stream_type");
            if (streamType.equalsIgnoreCase("podcast")) {
                songTextView.setText("");
                artistTextView.setText("");
                artistImageView.setVisibility(View.INVISIBLE);
                likeImageView.setVisibility(View.INVISIBLE);
                initVolumeContorlCumForPodcast();
                muteVolumeImageView.setVisibility(View.INVISIBLE);
                maxVolumeImageView.setVisibility(View.INVISIBLE);
                seekBarTime.setVisibility(View.VISIBLE);
            } else {
                initVolumeContorl();
                muteVolumeImageView.setVisibility(View.VISIBLE);
                maxVolumeImageView.setVisibility(View.VISIBLE);
                seekBarTime.setVisibility(View.GONE);
                seekBarTime.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Podcast status codes: 0 and 2 show an enabled pause button, 1 a disabled pause button, 3 the
     * play button, 4 the play button plus a toast, and 11 re-applies podcast mode before showing
     * pause. Other codes are ignored.
     */
    private void showPD2(Intent intent) {
        int msg = intent.getIntExtra("podcastBuffer", 0);
        switch (msg) {
            case 0:
                playImageButton.setVisibility(View.GONE);
                pauseImageButton.setVisibility(View.VISIBLE);
                pauseImageButton.setEnabled(true);

                break;
            case 1:
                playImageButton.setVisibility(View.GONE);
                pauseImageButton.setVisibility(View.VISIBLE);
                pauseImageButton.setEnabled(false);
                break;
            case 2:
                playImageButton.setVisibility(View.GONE);
                pauseImageButton.setVisibility(View.VISIBLE);
                pauseImageButton.setEnabled(true);
                break;
            case 3:
                playImageButton.setVisibility(View.VISIBLE);
                pauseImageButton.setVisibility(View.GONE);
                playImageButton.setEnabled(true);
                break;
            case 4:
                playImageButton.setVisibility(View.VISIBLE);
                pauseImageButton.setVisibility(View.GONE);
                playImageButton.setEnabled(true);
                int errorMessageId = intent.getIntExtra("errorType", 0);
                // errorType is used as a string resource id for the toast text.
                Toast.makeText(getActivity(), errorMessageId, Toast.LENGTH_LONG).show();
                break;
            case 11:
                changeRadioStationCheckForPodcast();
                playImageButton.setVisibility(View.GONE);
                pauseImageButton.setVisibility(View.VISIBLE);
                pauseImageButton.setEnabled(true);
                break;

        }

    }

    /**
     * Rounds to the nearest whole second, so 1499 ms gives 1 s and 1500 ms gives 2 s. Hours appear
     * only when non-zero: 3725000 ms gives "01:02:05" and 65000 ms gives "01:05".
     */
    private String converteTotalMilisecondsToSeconds(int milliseconds) {
        int totalSeconds = (int) Math.round(milliseconds * 1.0 / 1000);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds - hours * 3600 - minutes * 60;
        String second = "", minute = "", hour = "";
        if (seconds > 9)
            second = String.valueOf(seconds);
        else
            second = "0" + String.valueOf(seconds);
        if (minutes > 9)
            minute = String.valueOf(minutes);
        else
            minute = "0" + String.valueOf(minutes);
        if (hours > 9)
            hour = String.valueOf(hours);
        else
            hour = "0" + String.valueOf(hours);

        if (hours > 0) {
            return hour + ":" + minute + ":" + second;
        }
        return minute + ":" + second;
    }

    /**
     * Adds "00:" when the total is in HH:MM:SS form and the current time is not, so both halves of
     * the label have the same shape.
     */
    private String converteCurrentMilisecondsToSeconds(int milliseconds, String duration) {
        String current = converteTotalMilisecondsToSeconds(milliseconds);
        // pad with hours when the total duration is shown with hours
        if (duration.length() == 8 && current.length() < 8) {
            return "00:" + current;
        }
        return current;
    }

    /**
     * Turns the bar into a podcast position control; the max and progress come from
     * seekbarBroadcastReceiver in milliseconds.
     */
    public void initVolumeContorlCumForPodcast() {
        volumeSeekBar.setTag("podcast");
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                Log.d("SeekBar", "onProgressChanged");
                // Only user drags send a seek request; progress set by the receiver arrives with
                // fromUser false, so position updates do not send seeks back to the service.
                if (fromUser) {
                    Intent intent = new Intent(RadioService.PODCAST_RECIEVER);
                    intent.putExtra("seek", seekBar.getProgress());
                    getActivity().sendBroadcast(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /**
     * Creates the dialog only when none is showing, so repeated buffering broadcasts do not stack
     * dialogs; it can be cancelled by the user.
     */
    private void BufferDialogue() {
        if (progressBar == null && getActivity() != null) {
            progressBar = new AlertHelper(getActivity(), AlertHelper.PROGRESS_TYPE);
            progressBar.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressBar.setTitleText(getString(R.string.buffring));
            progressBar.setContentText(getString(R.string.connecting_to_staion));
            progressBar.setFontStyle(FontHelper.getRegularType());
            progressBar.setCancelable(true);
            progressBar.show();
        }
    }

    /**
     * used to start progressBar
     * dialog when connecting to station
     */
    private void showPD(Intent intent) {
        // Broadcasts can arrive while the fragment is detached; getString, Toast and getActivity
        // all need an attached activity.
        if (!isAdded())
            return;
        // Radio status codes: 0 closes the dialog, 1 starts buffering, 2 means playing, 3 stopped,
        // 4 error, and 5 carries song metadata JSON.
        int msg = intent.getIntExtra("buffering", 0);
        switch (msg) {
            case 0:
                if (progressBar != null) {
                    progressBar.dismiss();
                    progressBar = null;
                }
                break;
            case 1:
                BufferDialogue();
                playImageButton.setVisibility(View.GONE);
                pauseImageButton.setVisibility(View.VISIBLE);
                pauseImageButton.setEnabled(false);
                break;
            case 2:
                if (progressBar != null) {
                    progressBar.dismiss();
                    progressBar = null;
                }
                playImageButton.setVisibility(View.GONE);
                pauseImageButton.setVisibility(View.VISIBLE);
                pauseImageButton.setEnabled(true);
                // The visualizer is attached once per playback and only when RadioPlayer.audiID is
                // not -1.
                if (!visualizerHelper.isLoaded) {
                    if (RadioPlayer.audiID != -1 && getActivity() != null) {
                        visualizerHelper.loadView(RadioPlayer.audiID, getActivity());
                    }
                }
                break;
            case 3:
                if (progressBar != null) {
                    progressBar.dismiss();
                    progressBar = null;
                }
                playImageButton.setVisibility(View.VISIBLE);
                pauseImageButton.setVisibility(View.GONE);
                // Releasing the visualizer on stop lets case 2 load it again for the next stream.
                visualizerHelper.unLoad();
                break;
            case 4:
                if (progressBar != null) {
                    progressBar.dismiss();
                    progressBar = null;
                }
                playImageButton.setVisibility(View.VISIBLE);
                pauseImageButton.setVisibility(View.GONE);
                int errorMessageId = intent.getIntExtra("errorType", 0);
                Toast.makeText(getActivity(), errorMessageId, Toast.LENGTH_LONG).show();
                // clear the visualizer view
                visualizerHelper.unLoad();
                break;
            case 5:
                String metadata = intent.getStringExtra("metadata");
                initSong(metadata);
                break;
        }
    }

    /**
     * used to initialize current played song
     */
    public void initSong(String metadata) {

        try {
            JSONObject object = new JSONObject(metadata);
            boolean is_show_artist ;
            try {
                JSONObject currentStation = stationsJsonArray.getJSONObject(currentStationPlayong);
                // channel_artist_info "1" shows song details and any other non-empty value hides
                // them; a missing or empty value, or any lookup error, shows them.
                if(currentStation.has("channel_artist_info")) {
                    String channel_artist_info = currentStation.getString("channel_artist_info");
                    if (channel_artist_info != null && !channel_artist_info.isEmpty())
                        is_show_artist = channel_artist_info.equalsIgnoreCase("1");
                    else
                        is_show_artist = true;
                }
                else
                    is_show_artist = true;
            } catch (Exception e) {
                e.printStackTrace();
               is_show_artist = true;
            }

            if(!is_show_artist){
                artistTextView.setText("");
                songTextView.setText("");
                likeImageView.setVisibility(View.INVISIBLE);
                artistImageView.setVisibility(View.INVISIBLE);
                hideCurrentSong(true);
               return;
            }

            if (object.getBoolean("is_song")) {
                hideCurrentSong(false);
                // Converts three apostrophe encodings, &apos;, &#39; and %27, into a plain
                // apostrophe in both names.
                Pattern pattern = Pattern.compile("(&apos;)|(&#39;)|(%27)");
                Matcher matcherA = pattern.matcher(object.getString("artist_name"));
                Matcher matcherS = pattern.matcher(object.getString("song_name"));

                artistTextView.setText(matcherA.replaceAll("'"));
                songTextView.setText(matcherS.replaceAll("'"));
                // Selection is what lets a TextView set up for marquee scroll long text.
                songTextView.setSelected(true);
                artistTextView.setSelected(true);

                //show image
                String convertedUrl = "http://";
                if (object.getJSONObject("artist_json").has("data")) {
                    convertedUrl = object.getJSONObject("artist_json").getJSONArray("data").getJSONObject(0).getJSONObject("track").getString("imageurl");
                } else if (object.getJSONObject("artist_json").has("thumb_image_360")) {
                    convertedUrl = object.getJSONObject("artist_json").getString("thumb_image_360");
                } else if (object.getJSONObject("artist_json").has("artist")) {
                    convertedUrl = object.getJSONObject("artist_json").getJSONObject("artist").getJSONArray("image").getJSONObject(3).getString("#text");
                } else if (object.getJSONObject("artist_json").has("results")) {
                    convertedUrl = object.getJSONObject("artist_json").getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
                }
                artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
                artistImageView.setErrorImageResId(R.mipmap.ic_launcher);
                setArtistImageThumbURL(convertedUrl);
                // The tag holds the artist JSON string; likeSong stores it and openArtistImage
                // forwards it, and restoreLikeSongState treats a null tag as no song.
                artistImageView.setTag(object.getJSONObject("artist_json").toString());
                artistImageView.setClickable(true);
                artistImageView.setEnabled(true);
                artistImageView.setVisibility(View.VISIBLE);
                // A song entry with both names empty still hides the whole song area.
                if (object.getString("artist_name").isEmpty() && object.getString("song_name").isEmpty()) {
                    hideCurrentSong(true);
                }
                Log.w("RadioPlayer", "display artist");
                initLikeButton();
            } else {
                likeImageView.setVisibility(View.INVISIBLE);
                artistImageView.setClickable(false);
                artistImageView.setEnabled(false);
                artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
                artistImageView.setErrorImageResId(R.mipmap.ic_launcher);
                artistTextView.setText("");
                songTextView.setText("");
                // Schedule entries show the programme title with sch_thumb_150, falling back to
                // sch_image when that is empty; the like button stays hidden.
                if (object.getBoolean("is_schedule")) {
                    Log.w("RadioPlayer", "display schedule");
                    songTextView.setText(object.getString("title"));
                    songTextView.setSelected(true);
                    hideCurrentSong(false);
                    likeImageView.setVisibility(View.INVISIBLE);
                    String scheduleImage = object.getString("sch_thumb_150");
                    if (scheduleImage.isEmpty())
                        scheduleImage = object.getString("sch_image");
                    setArtistImageThumbURL(scheduleImage);
                    artistImageView.setVisibility(View.VISIBLE);
                } else {
                    Log.w("RadioPlayer", "no display schedule");
                    hideCurrentSong(true);
                    artistTextView.setText("");
                    songTextView.setText("");
                    artistImageView.setVisibility(View.INVISIBLE);
                }
            }
            // The displayed names are copied to the CommonCode singleton so other code can read
            // the current song.
            CommonCode.getInstance().artistName = artistTextView.getText().toString();
            CommonCode.getInstance().songName = songTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initCurrentSong(String[] data) {
        hideCurrentSong(false);
        String artist, song;

        artist = !data[0].isEmpty() ? data[0] : data[1];
        song = data[0].isEmpty() ? data[0] : data[1];
        songTextView.setText(song);

        artistTextView.setText(artist);
        songTextView.setSelected(true);
        artistTextView.setSelected(true);

    }

    /**
     * Returns early, with the image hidden, when both texts are empty. The URL comes from
     * thumb_image, the artist image list at index 2, or results, in that order.
     */
    public void initCurrentArtist(String artistJson) {
        String url = "";
        hideCurrentSong(false);
        if (artistTextView.getText().toString().isEmpty() && songTextView.getText().toString().isEmpty()) {
            artistImageView.setVisibility(View.INVISIBLE);
            return;
        }
        try {
            JSONObject data = new JSONObject(artistJson);
            if (data.has("thumb_image"))
                url = data.getString("thumb_image");
            else if (data.has("artist")) {
                url = data.getJSONObject("artist").getJSONArray("image").getJSONObject(2).getString("#text");
            } else if (data.has("results")) {
                url = data.getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
        artistImageView.setErrorImageResId(R.mipmap.ic_launcher);
        setArtistImageThumbURL(url);
        // The tag is set to the raw JSON even when parsing failed, so the full-screen view still
        // receives it.
        artistImageView.setTag(artistJson);
    }

    /**
     * The URL is saved to CommonCode whatever the station's thumbnail setting is. AppIcon shows
     * the launcher icon instead of the artist URL, Show loads the URL, and Hide clears both the
     * default and the bitmap.
     */
    private void setArtistImageThumbURL(String url) {
        CommonCode.getInstance().songImageUrl = url;
        Channel.ArtistThumbStatus artistThumbStatus = willShowThumbnailArtist();
        switch (artistThumbStatus) {
            case AppIcon:
                artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
                artistImageView.setImageUrl("", AppController.getInstance().getImageLoader());
                break;
            case Show:
                artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
                artistImageView.setImageUrl(url, AppController.getInstance().getImageLoader());
                break;
            case Hide:
                artistImageView.setDefaultImageResId(0);
                artistImageView.setImageBitmap(null);
                break;
        }
    }

    /**
     * used to set state of like button
     * when open player
     */
    public void initLikeButton() {
        // Without song text there is nothing to look up, so the button is hidden.
        if ((artistTextView.getText().toString().isEmpty() && songTextView.getText().toString().isEmpty())) {
            likeImageView.setVisibility(View.INVISIBLE);
            return;
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
        // The favorite key is "artist - song"; when the database cannot be opened the button's
        // state and visibility are left as they were.
        if (databaseHelper.openDB()) {
            if (!databaseHelper.isSongInSongsTable(artistTextView.getText().toString() + " - " + songTextView.getText().toString())) {
                likeImageView.setImageResource(Desing.isLightMode() ? R.mipmap.light_favorite : R.mipmap.dark_favorite);
                likeImageView.setTag("unlike");
            } else {
                likeImageView.setImageResource(R.mipmap.favorite);
                likeImageView.setTag("like");
            }
            likeImageView.setVisibility(View.VISIBLE);
            databaseHelper.closeDB();
        }
    }

    public SeekBar getVolumeSeekBar() {
        return volumeSeekBar;
    }

    /**
     * used to set controller to system volume
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
            return true;
        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
            // Moves the music stream one step with no system volume UI (flags 0), then copies the
            // new level to the bar unless it is in podcast position mode.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            try {
                if (!stationsJsonArray.getJSONObject(currentStationPlayong).getString("stream_type").equalsIgnoreCase("podcast"))
                    volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            try {
                if (!stationsJsonArray.getJSONObject(currentStationPlayong).getString("stream_type").equalsIgnoreCase("podcast"))
                    volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Every listener set in initViews lands here; the three song views share one action that
        // opens the artist image.
        switch (view.getId()) {
            case R.id.imvFullScreenVisual:
                openVisualizer();
                break;
            case R.id.artistImageView:
            case R.id.songArtistTextView:
            case R.id.songTitleTextView:
                openArtistImage();
                break;
            case R.id.playImageButton:
                try {
                    playAction();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.pauseImageButton:
                pauseAction();
                break;
            case R.id.likeImageView:
                likeSong();
                break;
            case R.id.muteVolumeImageView:
                // Setting progress fires the installed listener: in volume mode this sets volume 0
                // or the maximum, and in podcast mode the change is not from the user so no seek
                // is sent.
                volumeSeekBar.setProgress(0);
                break;
            case R.id.maxVolumeImageView:
                volumeSeekBar.setProgress(volumeSeekBar.getMax());
                break;
            case R.id.videoPlayImageButton:
                try {
                    playVideo(stationsJsonArray.getJSONObject(currentStationPlayong).getString("server_link"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Phones only: replaces mainFrameLayout with the visualizer, using slide animations and the
     * "MOSAIS_RADIO_STACK" back stack entry so Back returns here.
     */
    private void openVisualizer() {
        Fragment fragment = new VisualizerFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!Desing.isTabletDevice()) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.mainFrameLayout, fragment, VisualizerFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK")
                    .commit();
        }
    }

    /**
     * used to open dialog that show artist big image
     */
    public void openArtistImage() {
        // Passes the artist JSON tag, the "artist - song" label and the thumbnail status ordinal;
        // the receiving activity has to read that ordinal with the same enum order.
        String imageData = (String) artistImageView.getTag();
        String songName = artistTextView.getText().toString() + " - " + songTextView.getText().toString();
        Intent artistIntent = new Intent(getActivity(), FullScreenImageActivity.class);
        artistIntent.putExtra("song", songName);
        artistIntent.putExtra("json", imageData);
        artistIntent.putExtra("artist_thumb_status", willShowThumbnailArtist().ordinal());
        startActivity(artistIntent);
    }

    /**
     * Defaults to Show; a station that has artist_thumb_status is mapped through CommonCode, and
     * any lookup error keeps Show.
     */
    private Channel.ArtistThumbStatus willShowThumbnailArtist() {
        Channel.ArtistThumbStatus artistThumbStatus = Channel.ArtistThumbStatus.Show;
        try {
            if (stationsJsonArray != null) {
                JSONObject station = stationsJsonArray.getJSONObject(currentStationPlayong);
                if(station.has("artist_thumb_status")) {
                    String thumbStatus = station.getString("artist_thumb_status");
                    artistThumbStatus = CommonCode.getInstance().getArtistThumbStatus(thumbStatus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return artistThumbStatus;
    }

    /**
     * used to start service when play button clicked
     */
    public void playAction() throws JSONException {
        SharedPreferences localValues = getActivity().getSharedPreferences(MosaicFragment.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localValues.edit();
        editor.putInt("RADIO_POSITION", currentStationPlayong);
        editor.commit();
        if (PodcastService.isPlaying) {
            getActivity().stopService(new Intent(getActivity(), PodcastService.class));

        }
        JSONObject currentStation = stationsJsonArray.getJSONObject(currentStationPlayong);
        // Video and mp4 stations open the video player instead of the audio service and hide the
        // song details.
        if (currentStation.getString("stream_type").equals("video") || currentStation.getString("stream_type").equals("mp4")) {
            playVideo(currentStation.getString("server_link"));
            hideCurrentSong(true);
        } else {
            if (!Desing.isTabletDevice())
                videoPlayButton.setVisibility(View.GONE);

            if (currentStation.getString("stream_type").equals("podcast")) {
                changeRadioStationCheckForPodcast();

                String url = currentStation.getString("server_link");
                // Writes mp3 and song_id into the station object inside stationsJsonArray itself,
                // then shares it as RadioPlayer.podcastJsonObject for the podcast play request.
                currentStation.put("mp3", url);
                currentStation.put("song_id", url);
                RadioPlayer.podcastJsonObject = currentStation;
                Intent intent = new Intent(getActivity(), RadioService.class);
                intent.setAction(RadioService.SERVICE_PODCAST_PLAY);
                intent.putExtra(RadioService.PODCAST_JSON, currentStation.toString());


                getActivity().startService(intent);

            } else {
                Intent intent = new Intent(getActivity(), RadioService.class);
                intent.setAction(RadioService.SERVICE_PLAY);
                intent.putExtra(RadioService.STATION_JSON, currentStation.toString());
                getActivity().startService(intent);
            }


        }
    }

    /**
     * used to stop radio
     * when pause button clicked
     */
    public void pauseAction() {
        SharedPreferences localValues = getActivity().getSharedPreferences(MosaicFragment.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localValues.edit();
        editor.putInt("RADIO_POSITION", currentStationPlayong);
        editor.commit();
        try {
            if (stationsJsonArray.getJSONObject(currentStationPlayong).getString("stream_type").equals("podcast")) {
                Intent intent = new Intent(getActivity(), RadioService.class);
                intent.setAction(RadioService.SERVICE_PODCAST_PAUSE);
                getActivity().startService(intent);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(getActivity(), RadioService.class);
        intent.setAction(RadioService.SERVICE_STOP);
        getActivity().startService(intent);
    }

    /**
     * used to hide song details
     * when not present
     */
    public void hideCurrentSong(boolean hide) {
        artistImageView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        artistTextView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        songTextView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        likeImageView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        nowPlayingImageView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        nowPlayingTextView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shows the phone video button so the video can be reopened, then starts VideoActivity with
     * the URL and the current index.
     */
    public void playVideo(String url) {
        if (videoPlayButton != null)
            videoPlayButton.setVisibility(View.VISIBLE);
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("position", currentStationPlayong);
        startActivity(intent);
    }

    /**
     * used to like song
     */
    public void likeSong() {
        if (!likeImageView.getTag().toString().equals("like")) {
            if (likeImageView.getTag().toString().equals("unlike")) {
                RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                anim.setDuration(2000);

                anim.setRepeatCount(1);
                likeImageView.startAnimation(anim);
                Song song = new Song();
                song.likeSong(songTextView.getText().toString(), artistTextView.getText().toString(), artistImageView.getTag().toString(), new Song.SongInterface() {
                    @Override
                    public void postResponse(String respone) {
                        // Only a SUCCESS or UPDATED reply stores "artist - song" with the artist
                        // JSON locally; the filled icon and "like" tag are set only when that
                        // insert succeeds.
                        if (respone.equals("SUCCESS") || respone.equals("UPDATED")) {
                            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
                            if (databaseHelper.openDB()) {
                                if (databaseHelper.insertSongToDB(artistTextView.getText().toString() + " - " + songTextView.getText().toString(), (String) artistImageView.getTag())) {
                                    likeImageView.setImageResource(R.mipmap.favorite);
                                    likeImageView.setTag("like");
                                }
                                databaseHelper.closeDB();
                            }
                        }
                    }
                });
            }
        }
    }

    public void setRadioInterface(RadioInterface radioInterface) {
        this.radioInterface = radioInterface;
    }

    /**
     * Implemented by the tablet host, which changeLogoImage calls with the selected station
     * object.
     */
    public interface RadioInterface {
        public void changeRadioImage(JSONObject station);

    }

    /**
     * used to init right button of action bar
     */
    public void initRightButton(Menu menu) {
        String rightButton;
        try {
            rightButton = AppSetup.getJsonObject(AppSetup.getPreference()).getString("right_top_icon");
        } catch (JSONException e) {
            e.printStackTrace();
            rightButton = "Social";
        }
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        // "None" or an empty value hides item 0; an unrecognised value keeps its current icon but
        // still shows it.
        if (rightButton.equals("None") || rightButton.isEmpty()) {
            menu.getItem(0).setVisible(false);
        } else {
            if (rightButton.equals("About")) {
                menu.getItem(0).setIcon(R.mipmap.right_about);
            } else if (rightButton.equals("Contact")) {
                menu.getItem(0).setIcon(R.mipmap.right_contact);
            } else if (rightButton.equals("Social")) {
                menu.getItem(0).setIcon(R.mipmap.right_social);
            } else if (rightButton.equals("Links")) {
                menu.getItem(0).setIcon(R.mipmap.right_links);
            } else if (rightButton.equals("News")) {
                menu.getItem(0).setIcon(R.mipmap.right_news);
            } else if (rightButton.equals("Schedule")) {
                menu.getItem(0).setIcon(R.mipmap.right_schedule);
            } else if (rightButton.equals("Last_Songs")) {
                menu.getItem(0).setIcon(R.mipmap.right_last_songs);
            } else if (rightButton.equals("Chat")) {
                menu.getItem(0).setIcon(R.mipmap.right_chat);
            } else if (rightButton.equals("Podcasts")) {
                menu.getItem(0).setIcon(R.mipmap.right_podcasts);
            } else if (rightButton.equals("Favourite_Songs")) {
                menu.getItem(0).setIcon(R.mipmap.right_favourite_songs);
            } else if (rightButton.equals("Live_Studio")) {
                menu.getItem(0).setIcon(R.mipmap.right_live_studio);
            } else if (rightButton.equals("Youtube")) {
                menu.getItem(0).setIcon(R.mipmap.right_youtube);
            } else if (rightButton.equals("Song_Request")) {
                menu.getItem(0).setIcon(R.mipmap.right_song_request);
            } else if (rightButton.equals("Alarm")) {
                menu.getItem(0).setIcon(R.mipmap.right_alarm);
            } else if (rightButton.equals("Polls")) {
                menu.getItem(0).setIcon(R.mipmap.right_polls);
            } else if (rightButton.equals("SoundCloud")) {
                menu.getItem(0).setIcon(R.drawable.right_soundcloud);
            } else if (rightButton.equals("Rank_App")) {
                menu.getItem(0).setIcon(R.drawable.right_rank_app);
            } else if (rightButton.equals("Gallery")) {
                menu.getItem(0).setIcon(R.mipmap.right_gallery);
            } else if (rightButton.equals("Events")) {
                menu.getItem(0).setIcon(R.mipmap.right_events);
            } else if (rightButton.equals("Playlist")) {
                menu.getItem(0).setIcon(R.mipmap.right_playlist);
            } else if (rightButton.equals("Mixcloud")) {
                menu.getItem(0).setIcon(R.mipmap.right_mixcloud);
            }
            menu.getItem(0).setVisible(true);
            menu.getItem(0).setEnabled(true);
            menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // "Share" matches none of the icon names above and instead switches to the two social
            // items.
            if (rightButton.equals("Share")) {
                setSocialRightBarIcons(menu);
            }
        }
    }

    /**
     * used to set social media icons when be chosen as Right bar icons
     */
    public void setSocialRightBarIcons(Menu menu) {
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(true);
        menu.getItem(2).setVisible(true);
        menu.getItem(1).setEnabled(true);
        menu.getItem(2).setEnabled(true);
        menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.getItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
}
