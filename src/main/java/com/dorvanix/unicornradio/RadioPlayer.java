/*
 * Plays three kinds of audio described by a JSON object (live radio streams, podcast episodes and
 * playlist tracks) through one ExoMedia audio player, and works out which kind it has from the id
 * key the object holds. Each play method builds a URL, marks the player as buffering, sets the
 * data source and calls prepareAsync. The player's callbacks (onPrepared, onCompletion, onError)
 * then set the isPlaying, isBuffering and isPause flags, copy the playing state into
 * CommonCode.isRadioPlaying and notify the RadioPlayerInterface listener. While radio plays, a
 * Timer fetches the station's now-playing title each minute on its own thread and sends a JSON
 * summary to the listener. Stopping releases the player and sets it to null, and initMediaPlayer
 * builds a new one before the next source is loaded.
 */
package com.dorvanix.unicornradio;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.devbrackets.android.exomedia.EMAudioPlayer;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.RSSParser;
import com.dorvanix.unicornradio.assets.ScheduleAsyncTask;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.common.Toasty;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.fragments.RecentSongsFragment;
import com.dorvanix.unicornradio.helper.DeprecateHelper;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;

import java.io.StringReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Registers itself as all five listeners in initMediaPlayer, so each callback acts on whichever
 * exoMediaPlayer instance is current. The playback flags are instance fields, but audiID,
 * PlaybackTypeCustom and the network-error flag are static and shared by every instance.
 */
public class RadioPlayer implements OnBufferUpdateListener, OnCompletionListener,
        OnPreparedListener, OnErrorListener, OnSeekCompletionListener {
    public static final String TAG = "RadioPlayer";
    private static final String userAgent = "ANDROID " + android.os.Build.VERSION.RELEASE + " " + android.os.Build.VERSION.SDK_INT;
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set from the player's audio session id in onPrepared. It stays -1 until a preparation has
     * completed.
     */
    public static int audiID = -1;
    /**
     * playRadio() resets this to false each time it starts.
     */
    public static boolean isRadioStopDueToNetworkError = false;
    public EMAudioPlayer exoMediaPlayer;
    /**
     * Static copy of the latest result of getPlaybackType, overwritten on every call. It therefore
     * reflects whichever stationJsonObject was inspected last.
     */
    public static Playback PlaybackTypeCustom = Playback.PLAYBACK_UNKNOEN;
    public static int lastSaveIndex = -1;
    public static JSONObject podcastJsonObject;
    /**
     * True from onPrepared until a pause, stop, completion or error clears it; stopRadioForCast
     * deliberately leaves it set.
     */
    private boolean isPlaying;
    /**
     * Set when a load begins, and cleared by onPrepared, by onError or by the offline branch, so
     * that a repeated play request during loading is ignored.
     */
    private boolean isBuffering;
    /**
     * Set by the pause methods. playPodcast and playTracks read it to resume the existing player
     * instead of reloading the source.
     */
    private boolean isPause;
    private Timer timer;
    private MyTimerTask timerTask;
    /**
     * Describes the current content. Radio uses "server_id", "stream_type", "server_link" and
     * type-specific keys; podcasts use "song_id" and "mp3"; tracks use "track_id" and
     * "song_file_url".
     */
    private JSONObject stationJsonObject;
    private Context context;
    private RadioPlayerInterface radioPlayerInterface;
    private int currentConnectionType;
    /**
     * Auto-stop countdown, armed by playRadio(JSONObject) when AppSetup enables it and cancelled
     * by clearStopAuto.
     */
    private Timer timerStopRadio;
    private TimerTaskAutoStopRadio timerTaskAutoStopRadio;
    /**
     * Offset that onPrepared seeks to before starting. A value of 0 means play from the beginning,
     * and onPrepared resets it to 0 after every preparation.
     */
    private long castPosition = 0;

    /**
     * Creates the player at once, so isMediaPlayer() is true until the first stop or completion
     * releases it.
     */
    public RadioPlayer(Context context) {
        this.context = context;
        initMediaPlayer();
    }

    /**
     * The checks run in order server_id, song_id, track_id, and a later match overrides an earlier
     * one, so an object holding both server_id and track_id counts as TRACK. A null
     * stationJsonObject makes has() throw; the catch then leaves the result as PLAYBACK_UNKNOEN.
     */
    public Playback getPlaybackType() {
        PlaybackTypeCustom = Playback.PLAYBACK_UNKNOEN;
        try {
            if (stationJsonObject.has("server_id"))
                PlaybackTypeCustom = Playback.PLAYBACK_RADIO;
            if (stationJsonObject.has("song_id"))
                PlaybackTypeCustom = Playback.PLAYBACK_PODCAST;
            if (stationJsonObject.has("track_id"))
                PlaybackTypeCustom = Playback.PLAYBACK_TRACK;
        } catch (Exception e) {
        }
        return PlaybackTypeCustom;
    }

    public JSONObject getStationJsonObject() {
        return stationJsonObject;
    }

    /**
     * Only stores the object and reclassifies it; playback is not started or changed.
     */
    public void setStationJsonObject(JSONObject stationJsonObject) {
        this.stationJsonObject = stationJsonObject;
        PlaybackTypeCustom = getPlaybackType();
    }

    /**
     * Does nothing while a player exists. Every stop path sets the field to null, so each play
     * path calls this before setDataSource to get a fresh player wired to the same listeners and
     * the music stream.
     */
    private void initMediaPlayer() {
        if (exoMediaPlayer == null) {
            exoMediaPlayer = new EMAudioPlayer(context);
            DeprecateHelper.getInstance().setMediaPlayerAudioStreamStyleEMAudio(exoMediaPlayer, AudioManager.STREAM_MUSIC);
            exoMediaPlayer.setOnBufferUpdateListener(this);
            exoMediaPlayer.setOnCompletionListener(this);
            exoMediaPlayer.setOnPreparedListener(this);
            exoMediaPlayer.setOnErrorListener(this);
            exoMediaPlayer.setOnSeekCompletionListener(this);
        }
    }

    public boolean isMediaPlayer() {
        return exoMediaPlayer != null;
    }

    public boolean isStation() {
        return (stationJsonObject != null);
    }

    public String getStreamUrl() throws JSONException {
        int API_LEVEL = Build.VERSION.SDK_INT;
        String URI_SCHEME = "http://";

        if (API_LEVEL < Build.VERSION_CODES.LOLLIPOP && API_LEVEL > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            URI_SCHEME = "icy://"; //Those old API levels use this

        String streamUrl = "";
        if (stationJsonObject.getString("stream_type").equals("shoutcast1")) {
            streamUrl = stationJsonObject.getString("server_link") + "/;" + "stream.mp3";
            streamUrl = streamUrl.replace("http://", URI_SCHEME);
        } else if (stationJsonObject.getString("stream_type").equals("shoutcast2")) {
            streamUrl = stationJsonObject.getString("server_link") + "/stream/" + stationJsonObject.getString("streamid") + "/";
            streamUrl = streamUrl.replace("http://", URI_SCHEME);
        } else if (stationJsonObject.getString("stream_type").equals("icecast2")) {
            streamUrl = stationJsonObject.getString("server_link") + "/" + stationJsonObject.getString("mountpoint");
            streamUrl = streamUrl.replace("http://", URI_SCHEME);
        } else if (stationJsonObject.getString("stream_type").equals("radioking")) {
            streamUrl = stationJsonObject.getString("server_link") + "/" + stationJsonObject.getString("mountpoint");
        } else if (stationJsonObject.getString("stream_type").equals("live365")) {
            streamUrl = stationJsonObject.getString("server_link") + "/" + stationJsonObject.getString("account_id");
        } else if (stationJsonObject.getString("stream_type").equals("radiojar")) {
            streamUrl = stationJsonObject.getString("server_link");
        } else if (stationJsonObject.getString("stream_type").equals("rsas")) {
            streamUrl = stationJsonObject.getString("server_link") + "/" + stationJsonObject.getString("mountpoint");
            streamUrl = streamUrl.replace("http://", URI_SCHEME);
        } else streamUrl = (stationJsonObject.getString("server_link"));
        // The pattern is anchored at the end, so "<link>/live.m3u" becomes "<link>/live", while
        // ".m3u8" or ".m3u" in the middle of the link are left alone.
        streamUrl = streamUrl.replaceAll("\\.m3u$", "");
        return streamUrl;
    }

    public MediaInfo prepareMediaInfo() {
        String videoUrl = "";
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);

        return new MediaInfo.Builder(videoUrl)
                .build();
    }


    /**
     * Replays the current stationJsonObject, which must already be set because getStreamUrl reads
     * it. Unlike the overload, this version neither changes the station nor arms the auto-stop
     * timer.
     */
    public void playRadio() throws JSONException {

        isRadioStopDueToNetworkError = false;

        // An active podcast is released first. onCompletion then takes its non-track branch, which
        // resets every flag, stops the metadata timer and sends onStopPlayed.
        if (isPlaying) {
            if (getPlaybackType() == Playback.PLAYBACK_PODCAST) {
                {
                    stopPocast();
                    isPlaying = false;
                    CommonCode.getInstance().isRadioPlaying = false;
                    onCompletion();
                }
            }
        }

        // Proceeds only when idle. A call made while radio is already playing or loading does
        // nothing.
        if (!isPlaying && !isBuffering) {
            // Set before onPrepeard so the listener already sees the loading state when it is
            // notified.
            isBuffering = true;

            if (radioPlayerInterface != null)
                radioPlayerInterface.onPrepeard();

            // When offline, the listener gets the internet_connection string resource and
            // isBuffering is cleared, so a later call can try again.
            if (DeprecateHelper.isNetworkConnected(context)) {

                String streamUrl = getStreamUrl();

                initMediaPlayer();
                exoMediaPlayer.setDataSource(context, Uri.parse(streamUrl));
                // Returns at once; the audio actually starts in onPrepared.
                exoMediaPlayer.prepareAsync();
                Log.d(TAG, "play high quality radio");
            } else {

                if (radioPlayerInterface != null)
                    radioPlayerInterface.onPlayerError(R.string.internet_connection);
                isBuffering = false;
                Log.d(TAG, "not playing radio");
            }

        }

    }

    /**
     * Arms the auto-stop countdown before the guard, so even a call that is ignored restarts the
     * two-hour period. The new station is stored only inside the guard, so while radio is playing
     * or loading the passed object is dropped and stopRadio must run first to switch stations.
     */
    public void playRadio(JSONObject stationJsonObject) throws JSONException {

        if (AppSetup.isAutoRadioOffEnable())
            stopRadioAfterTimeDuration();

        if (isPlaying) {

            // This still checks the previous stationJsonObject, because the new one is assigned
            // further down.
            if (getPlaybackType() == Playback.PLAYBACK_PODCAST) {
                {
                    stopPocast();
                    isPlaying = false;
                    CommonCode.getInstance().isRadioPlaying = false;
                    onCompletion();
                }
            }
        }

        if (!isPlaying && !isBuffering) {
            isBuffering = true;
            this.stationJsonObject = stationJsonObject;
            if (radioPlayerInterface != null)
                radioPlayerInterface.onPrepeard();

            if (DeprecateHelper.isNetworkConnected(context)) {

                String streamUrl = getStreamUrl();

                initMediaPlayer();
                Uri uri = Uri.parse(streamUrl);
                exoMediaPlayer.setDataSource(context, uri);
                exoMediaPlayer.prepareAsync();
                Log.d(TAG, "play high quality radio");
            } else {

                if (radioPlayerInterface != null)
                    radioPlayerInterface.onPlayerError(R.string.internet_connection);
                isBuffering = false;
                Log.d(TAG, "not playing radio");
            }

        }

    }

    /**
     * The first run comes after 7,200,000 ms (two hours), with a repeat period of 1,000,000 ms
     * (about 16.7 minutes). Calling clearStopAuto first keeps at most one countdown alive.
     */
    private void stopRadioAfterTimeDuration() {
        clearStopAuto();
        timerTaskAutoStopRadio = new TimerTaskAutoStopRadio();
        timerStopRadio = new Timer();
        timerStopRadio.schedule(timerTaskAutoStopRadio, 7200000, 1000000);
    }

    /**
     * Null-safe and idempotent. It cancels both the task and its Timer thread, then drops the
     * references.
     */
    private void clearStopAuto() {
        if (timerTaskAutoStopRadio != null)
            timerTaskAutoStopRadio.cancel();
        timerTaskAutoStopRadio = null;
        if (timerStopRadio != null)
            timerStopRadio.cancel();
        timerStopRadio = null;
    }

    /**
     * Always cancels the auto-stop countdown. It releases the player only when it is playing, not
     * buffering and actually producing audio; otherwise the flags and any pending prepare are left
     * untouched. The released player is set to null, so the next play call builds a new one.
     */
    public void stopRadio() {
        clearStopAuto();
        if (isPlaying && !isBuffering) {

            if (exoMediaPlayer != null) {
                if (exoMediaPlayer.isPlaying()) {
                    exoMediaPlayer.stopPlayback();
                    exoMediaPlayer.release();
                    exoMediaPlayer = null;
                    if (radioPlayerInterface != null)
                        radioPlayerInterface.onStopPlayed();
                    stopTimer();
                    isPlaying = false;
                    CommonCode.getInstance().isRadioPlaying = false;
                    isBuffering = false;
                }
            }
        }

    }


    /**
     * Stops a radio stream if one is current. If the current content is a podcast and it is
     * playing, or the new song_id differs, stopPocast releases the player and clears isPause,
     * which forces a fresh load. For example, if episode A is paused and A is requested again, no
     * stop happens and the paused player resumes; if B is requested, B loads from "mp3".
     * Requesting the episode that is already playing restarts it from the start.
     */
    public void playPodcast(JSONObject stationJsonObject) throws JSONException {

        if (getPlaybackType() == Playback.PLAYBACK_RADIO) {
            stopRadio();
        }

        if (getPlaybackType() == Playback.PLAYBACK_PODCAST && (isPlaying || (stationJsonObject != null && !this.stationJsonObject.getString("song_id").equals(stationJsonObject.getString("song_id"))))) {
            stopPocast();
        }

        // Resume path: the existing player continues from its position without a new prepare, and
        // the listener is notified here because onPrepared will not run.
        if (isPause) {
            if (!exoMediaPlayer.isPlaying()) {
                exoMediaPlayer.start();
                isPause = false;
                isPlaying = true;
                CommonCode.getInstance().isRadioPlaying = true;
                if (radioPlayerInterface != null)
                    radioPlayerInterface.onStartPlayed();
            }

        } else {

            this.stationJsonObject = stationJsonObject;
            isBuffering = true;

            if (radioPlayerInterface != null)
                radioPlayerInterface.onPrepeard();

            if (DeprecateHelper.isNetworkConnected(context)) {

                initMediaPlayer();
                // Only spaces are escaped, so "a b.mp3" becomes "a%20b.mp3"; other characters pass
                // through unchanged.
                exoMediaPlayer.setDataSource(context, Uri.parse(this.stationJsonObject.getString("mp3").replace(" ", "%20")));
                exoMediaPlayer.prepareAsync();
                Log.d(TAG, "play high quality radio");
            } else {

                if (radioPlayerInterface != null)
                    radioPlayerInterface.onPlayerError(R.string.internet_connection);
                isBuffering = false;
                Log.d(TAG, "not playing radio");
            }


        }
    }

    /**
     * Mirrors playPodcast for playlist tracks. It stops radio, releases any podcast, and then
     * compares track_id to decide between resuming a paused track and loading "song_file_url".
     */
    public void playTracks(JSONObject stationJsonObject) throws JSONException {

        if (getPlaybackType() == Playback.PLAYBACK_RADIO) {
            stopRadio();
        }

        if (getPlaybackType() == Playback.PLAYBACK_PODCAST) {
            // stopPocast only releases the player and clears isPause; isPlaying keeps its value
            // until the next callback.
            stopPocast();
        }

        if (getPlaybackType() == Playback.PLAYBACK_TRACK && (isPlaying || (stationJsonObject != null && !this.stationJsonObject.getString("track_id").equals(stationJsonObject.getString("track_id"))))) {
            stopTrackPlay();
        }

        if (isPause) {
            if (!exoMediaPlayer.isPlaying()) {
                exoMediaPlayer.start();
                isPause = false;
                isPlaying = true;
                CommonCode.getInstance().isRadioPlaying = true;
                if (radioPlayerInterface != null)
                    radioPlayerInterface.onStartPlayed();
            }

        } else {

            this.stationJsonObject = stationJsonObject;
            isBuffering = true;

            if (radioPlayerInterface != null)
                radioPlayerInterface.onPrepeard();

            if (DeprecateHelper.isNetworkConnected(context)) {

                initMediaPlayer();
                exoMediaPlayer.setDataSource(context, Uri.parse(this.stationJsonObject.getString("song_file_url").replace(" ", "%20")));
                exoMediaPlayer.prepareAsync();
                Log.d(TAG, "play high quality radio");


            } else {

                if (radioPlayerInterface != null)
                    radioPlayerInterface.onPlayerError(R.string.internet_connection);
                isBuffering = false;
                Log.d(TAG, "not playing radio");
            }


        }
    }


    /**
     * Acts only while a track is both flagged and actually playing. The player is kept, not
     * released, so playTracks can resume from the same position through the isPause branch.
     */
    public void pauseTraackPlay() {

        if (isPlaying) {
            if (exoMediaPlayer != null) {
                if (exoMediaPlayer.isPlaying()) {
                    exoMediaPlayer.pause();
                    isPlaying = false;
                    CommonCode.getInstance().isRadioPlaying = false;
                    isPause = true;
                    if (radioPlayerInterface != null)
                        radioPlayerInterface.onStopPlayed();
                }
            }
        }

    }

    /**
     * Releases the player and clears isPause so the next playTracks loads from scratch. isPlaying
     * is left unchanged.
     */
    public void stopTrackPlay() {
        if (exoMediaPlayer != null) {
            exoMediaPlayer.stopPlayback();
            exoMediaPlayer.release();
        }
        exoMediaPlayer = null;
        isPause = false;
    }

    /**
     * Same as pauseTraackPlay for podcasts; it keeps the player so playPodcast can resume it.
     */
    public void pausePocast() {

        if (isPlaying) {
            if (exoMediaPlayer != null) {
                if (exoMediaPlayer.isPlaying()) {
                    exoMediaPlayer.pause();
                    isPlaying = false;
                    CommonCode.getInstance().isRadioPlaying = false;
                    isPause = true;
                    if (radioPlayerInterface != null)
                        radioPlayerInterface.onStopPlayed();
                }
            }
        }


    }

    /**
     * Releases the podcast player and clears isPause without touching isPlaying or notifying the
     * listener.
     */
    public void stopPocast() {
        if (exoMediaPlayer != null) {
            exoMediaPlayer.stopPlayback();
            exoMediaPlayer.release();
        }
        exoMediaPlayer = null;
        isPause = false;
    }


    /**
     * Radio is stopped and released, while a podcast is only paused so its position survives.
     * Tracks and unknown content are left as they are.
     */
    public void stopPlayback() {
        if (getPlaybackType() == Playback.PLAYBACK_RADIO)
            stopRadio();
        else if (getPlaybackType() == Playback.PLAYBACK_PODCAST)
            pausePocast();

    }

    /**
     * Counterpart of stopPlayback. A paused podcast resumes because playPodcast receives the same
     * song_id. JSON errors are printed and otherwise ignored.
     */
    public void startPlayback() {
        if (getPlaybackType() == Playback.PLAYBACK_RADIO) {
            try {
                playRadio();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (getPlaybackType() == Playback.PLAYBACK_PODCAST) {
            try {
                playPodcast(stationJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Needs a live player, because exoMediaPlayer is null after any stop or completion. The long
     * millisecond value is cast to int.
     */
    public int getPoscastPosition() {
        return (int) exoMediaPlayer.getCurrentPosition();
    }

    public int getPodcastDuration() {
        return (int) exoMediaPlayer.getDuration();
    }


    /**
     * Ignored unless a podcast is both flagged and actually playing, so seeks made while paused or
     * buffering are dropped. onSeekComplete reports the new position afterwards.
     */
    public void seekToPosition(int muSec) {
        if (getPlaybackType() == Playback.PLAYBACK_PODCAST) {
            if (isPlaying) {
                if (exoMediaPlayer.isPlaying()) {
                    exoMediaPlayer.seekTo(muSec);
                }
            }
        }

    }


    /**
     * Releases the local player like stopRadio, but keeps isPlaying true, sends no listener event,
     * and leaves the metadata and auto-stop timers running. playRadioAfterCast uses that
     * still-true isPlaying to resume.
     */
    public void stopRadioForCast() {

        if (isPlaying && !isBuffering) {
            if (exoMediaPlayer != null) {
                if (exoMediaPlayer.isPlaying()) {
                    exoMediaPlayer.stopPlayback();
                    exoMediaPlayer.release();
                    exoMediaPlayer = null;
                }
            }
        }

    }

    /**
     * Runs only while isPlaying is still true. It reloads the stream without setting isBuffering
     * or calling onPrepeard. The offline branch clears isBuffering but keeps isPlaying true.
     */
    public void playRadioAfterCast() throws JSONException {
        if (isPlaying) {
            if (DeprecateHelper.isNetworkConnected(context)) {
                String streamUrl = getStreamUrl();
                initMediaPlayer();
                exoMediaPlayer.setDataSource(context, Uri.parse(streamUrl));
                exoMediaPlayer.prepareAsync();
                Log.d(TAG, "play high quality radio");
            } else {
                if (radioPlayerInterface != null)
                    radioPlayerInterface.onPlayerError(R.string.internet_connection);
                isBuffering = false;
                Log.d(TAG, "not playing radio");
            }


        }

    }

    /**
     * Stores castPosition so onPrepared seeks there before starting; for example, 90000 leads to
     * seekTo(90000) and then start(). Unlike the radio variant, the offline branch also clears
     * isPlaying and the shared playing flag.
     */
    public void playPodcastAfterCast(long castPosition) throws JSONException {
        if (isPlaying) {
            this.castPosition = castPosition;
            isBuffering = true;

            if (radioPlayerInterface != null)
                radioPlayerInterface.onPrepeard();

            if (DeprecateHelper.isNetworkConnected(context)) {

                initMediaPlayer();
                exoMediaPlayer.setDataSource(context, Uri.parse(stationJsonObject.getString("mp3").replace(" ", "%20")));
                exoMediaPlayer.prepareAsync();
                Log.d(TAG, "play high quality radio");
            } else {

                if (radioPlayerInterface != null)
                    radioPlayerInterface.onPlayerError(R.string.internet_connection);

                isBuffering = false;
                isPlaying = false;
                CommonCode.getInstance().isRadioPlaying = false;
                Log.d(TAG, "not playing radio");
            }


        }

    }


    /**
     * Calls pause() every time but flips isPause instead of setting it. isPlaying and the listener
     * are not touched.
     */
    public void pauseRadio() {
        exoMediaPlayer.pause();
        setIsPause(!isPause());
    }

    /**
     * Polls only for radio, first after 1,000 ms and then every 60,000 ms. The null check stops
     * re-preparations, such as after casting, from adding a second poller. Podcast and track
     * preparations skip it.
     */
    public void startTimer() {
        if (timer == null) {
            if (getPlaybackType() == Playback.PLAYBACK_RADIO) {
                timer = new Timer();
                timerTask = new MyTimerTask();
                timer.schedule(timerTask, 1000, 60000);
            }
        }
    }

    /**
     * Cancels and forgets the poller only when both references exist.
     */
    public void stopTimer() {
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }
    }

    /**
     * Sets both channels to 10% of full volume. It returns false if setVolume throws, which
     * includes the null-player case.
     */
    public boolean lowVolume() {
        try {
            exoMediaPlayer.setVolume((float) 0.10, (float) 0.10);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets both channels to 80% of full volume; neither method goes back to 1.0.
     */
    public boolean highVolume() {
        try {
            exoMediaPlayer.setVolume((float) 0.80, (float) 0.80);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * onPrepeard fires when a load begins, onStartPlayed after a start or resume, onStopPlayed
     * after a stop, pause or completion, and onPlayerError with a string resource id.
     * onMetaDataAvaliable is called from MyTimerTask; outside the schedule branch it runs on the
     * Timer's own thread, so listeners must move UI work to the main thread.
     */
    public interface RadioPlayerInterface {
        void onPrepeard();

        void onStartPlayed();

        void onStopPlayed();

        void onPlayerError(int i);

        void onMetaDataAvaliable(JSONObject object);

        void onSeekComplete(int poscastPosition);
    }

    public void setRadioPlayerInterface(RadioPlayerInterface radioPlayerInterface) {
        this.radioPlayerInterface = radioPlayerInterface;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    public boolean isPause() {
        return isPause;
    }

    public int getCurrentConnectionType() {
        return currentConnectionType;
    }

    public void setCurrentConnectionType(int currentConnectionType) {
        this.currentConnectionType = currentConnectionType;
    }

    /**
     * These setters change the flags directly, without touching the player or notifying the
     * listener.
     */
    public void setIsPause(boolean isPause) {
        this.isPause = isPause;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setIsBuffering(boolean isBuffering) {
        this.isBuffering = isBuffering;
    }

    /**
     * Only below API 16 does this derive the flags from the player's real state; the percent value
     * is ignored. On newer levels it does nothing.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (!exoMediaPlayer.isPlaying()) {
                isBuffering = true;
                isPlaying = false;
                CommonCode.getInstance().isRadioPlaying = false;

            } else {
                isPlaying = true;
                CommonCode.getInstance().isRadioPlaying = true;
                isBuffering = false;
            }
        }
    }

    /**
     * For tracks it shows a toast and asks PlaylistPlayerManager for the next song, leaving the
     * player and flags as they are. For other content it releases the player, resets every flag,
     * stops the metadata poller and sends onStopPlayed. playRadio also calls this directly to tear
     * down a podcast.
     */
    @Override
    public void onCompletion() {

        if (getPlaybackType() == Playback.PLAYBACK_TRACK) {
            Toasty.showToast("on tracks");
            PlaylistPlayerManager.getInstance().playNextSong();
        } else {
            if (exoMediaPlayer != null) {
                exoMediaPlayer.release();
            }
            exoMediaPlayer = null;
            isPlaying = false;
            CommonCode.getInstance().isRadioPlaying = false;
            isBuffering = false;
            isPause = false;
            stopTimer();

            if (radioPlayerInterface != null)
                radioPlayerInterface.onStopPlayed();
        }

    }

    /**
     * Seeks before start() so that a resumed cast position is heard straight away. It records the
     * session id in audiID and starts the poller (radio only). castPosition is reset last, so
     * later loads start from 0.
     */
    @Override
    public void onPrepared() {

        if (castPosition > 0) {
            exoMediaPlayer.seekTo((int) castPosition);
        }
        exoMediaPlayer.start();
        isBuffering = false;
        isPlaying = true;
        CommonCode.getInstance().isRadioPlaying = true;
        audiID = exoMediaPlayer.getAudioSessionId();
        isPause = false;
        startTimer();

        if (radioPlayerInterface != null)
            radioPlayerInterface.onStartPlayed();

        castPosition = 0;

    }

    /**
     * Clears the playing and buffering flags and reports server_down. Returning true tells the
     * player the error was handled. The player instance and the poller are left in place.
     */
    @Override
    public boolean onError() {
        isPlaying = false;
        CommonCode.getInstance().isRadioPlaying = false;
        isBuffering = false;
        if (radioPlayerInterface != null)
            radioPlayerInterface.onPlayerError(R.string.server_down);
        Log.i(TAG, "onError");
        return true;
    }

    /**
     * Reports the position after the seek, read from the live player.
     */
    @Override
    public void onSeekComplete() {
        if (radioPlayerInterface != null)
            radioPlayerInterface.onSeekComplete(getPoscastPosition());
    }

    public enum Playback {PLAYBACK_RADIO, PLAYBACK_PODCAST,PLAYBACK_TRACK, PLAYBACK_UNKNOEN}

    /**
     * Runs on the Timer thread and posts stopRadio to the main looper so the player is used from
     * the main thread. Because stopRadio starts with clearStopAuto, the first posted run cancels
     * this timer, so the repeat period has no effect after it.
     */
    private class TimerTaskAutoStopRadio extends TimerTask {
        public void run() {
            Log.d("Timer", "AutoStopRadio");
            new Handler(Looper.getMainLooper()).post(RadioPlayer.this::stopRadio);
        }
    }

    /**
     * Fetches the now-playing title and publishes metadata. prevPlay, nowPlay and isSongPrevIn cut
     * out repeats: the first non-empty title is always published, and after that a title is
     * published only when it differs from the previous one.
     */
    public class MyTimerTask extends TimerTask {
        private String prevPlay;
        private String nowPlay;
        private boolean isSongPrevIn;
        Artist artist = new Artist();

        /**
         * Skips the tick unless playing. getSongTitle makes a network request on this Timer thread
         * on every tick, even when the schedule or custom branch ignores its result, and "&amp;"
         * is decoded to "&".
         */
        public void run() {
            try {
                if (isPlaying()) {
                    String nowSongPlayed = getSongTitle().replace("&amp;", "&");
                    // A missing "now_playing" key throws JSONException. The outer catch then
                    // silently drops the whole tick.
                    if (stationJsonObject.getString("now_playing").equals("channel_schedule")) {
                        new ScheduleAsyncTask() {
                            @Override
                            protected void onPostExecute(JSONObject result) {
                                super.onPostExecute(result);
                                if (result != null) {
                                    Log.w("Timer", "scheduleAsyncTask onPostExecute");
                                    if (radioPlayerInterface != null)
                                        radioPlayerInterface.onMetaDataAvaliable(result);
                                } else {
                                    Log.w("Timer", "scheduleAsyncTask onPostExecute null");
                                }
                            }
                        }.execute(stationJsonObject.getInt("server_id") - 1);
                    } else if (stationJsonObject.getString("now_playing").equals("custom_song")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("is_schedule", false);
                        jsonObject.put("is_song", true);
                        jsonObject.put("is_custom", true);
                        jsonObject.put("artist_json", new JSONObject("{}"));
                        String artistName = "";
                        String songName = "";
                        // Both keys must exist; otherwise the artist and song names are empty
                        // strings.
                        if (stationJsonObject.has("title") && stationJsonObject.has("subtitle")) {
                            songName = stationJsonObject.getString("title");
                            artistName = stationJsonObject.getString("subtitle");
                        }

                        jsonObject.put("artist_name", artistName);
                        jsonObject.put("song_name", songName);
                        // The names are also copied into the CommonCode singleton so other code
                        // can read the current song.
                        CommonCode.getInstance().artistName = artistName;
                        CommonCode.getInstance().songName = songName;

                        if (radioPlayerInterface != null)
                            radioPlayerInterface.onMetaDataAvaliable(jsonObject);

                    } else if (nowSongPlayed.isEmpty()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("is_schedule", false);
                        jsonObject.put("is_song", true);
                        jsonObject.put("artist_json", new JSONObject("{}"));
                        String artistName = "";
                        String songName = "";
                        jsonObject.put("artist_name", artistName);
                        jsonObject.put("song_name", songName);
                        CommonCode.getInstance().artistName = artistName;
                        CommonCode.getInstance().songName = songName;
                        if (radioPlayerInterface != null)
                            radioPlayerInterface.onMetaDataAvaliable(jsonObject);
                    } else {

                        // Only the first two elements are used. When strings[0] is empty the roles
                        // swap: ["", "Song"] gives artist "Song" and an empty song name.
                        String[] strings = Artist.splitFullSongTitle(nowSongPlayed);
                        String artistName;
                        String songName;
                        String artistCity;

                        // First non-empty title since this task was created: it is recorded and
                        // always published.
                        if (!isSongPrevIn) {
                            nowPlay = nowSongPlayed;
                            prevPlay = nowSongPlayed;
                            isSongPrevIn = true;

                            if (!strings[0].isEmpty()) {
                                artistName = strings[0];
                            } else {
                                artistName = strings[1];
                            }

                            if (!strings[0].isEmpty()) {
                                songName = strings[1];
                            } else {
                                songName = strings[0];
                            }
                            artistCity = "";

                            // When the username resource equals "112", the lookup gets "artist -
                            // song" and the station's json_url; otherwise it gets the artist name
                            // and an empty city.
                            String artistInfo = artist.getArtistJson(
                                    (context.getResources().getString(R.string.username).equals("112")) ?
                                            (artistName + " - " + songName) : artistName,
                                    (context.getString(R.string.username).equals("112")) ?
                                            stationJsonObject.getString("json_url") : artistCity,
                                    songName
                            );

                            Log.w("ArtistJson", artistInfo);

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("is_schedule", false);
                            jsonObject.put("is_song", true);
                            // If artistInfo is not valid JSON, this throws and the update is
                            // dropped. prevPlay is already set, so the same title is not retried
                            // on later ticks.
                            jsonObject.put("artist_json", new JSONObject(artistInfo));
                            jsonObject.put("artist_name", artistName);
                            jsonObject.put("song_name", songName);
                            CommonCode.getInstance().artistName = artistName;
                            CommonCode.getInstance().songName = songName;
                            if (radioPlayerInterface != null)
                                radioPlayerInterface.onMetaDataAvaliable(jsonObject);
                        } else {
                            // Later ticks publish only when the title differs from prevPlay, and
                            // prevPlay is updated before the lookup.
                            nowPlay = nowSongPlayed;
                            if (!nowPlay.equals(prevPlay)) {
                                prevPlay = nowPlay;
                                if (!strings[0].isEmpty()) {
                                    artistName = strings[0];
                                } else {
                                    artistName = strings[1];
                                }

                                if (!strings[0].isEmpty()) {
                                    songName = strings[1];
                                } else {
                                    songName = strings[0];
                                }
                                artistCity = "";


                                String artistInfo = artist.getArtistJson(
                                        (context.getResources().getString(R.string.username).equals("112")) ?
                                                (artistName + " - " + songName) : artistName,
                                        (context.getString(R.string.username).equals("112")) ?
                                                stationJsonObject.getString("json_url") : artistCity,
                                        songName
                                );
                                Log.w("ArtistJson", artistInfo);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("is_schedule", false);
                                jsonObject.put("is_song", true);
                                jsonObject.put("artist_json", new JSONObject(artistInfo));
                                jsonObject.put("artist_name", artistName);
                                jsonObject.put("song_name", songName);
                                CommonCode.getInstance().artistName = artistName;
                                CommonCode.getInstance().songName = songName;
                                if (radioPlayerInterface != null)
                                    radioPlayerInterface.onMetaDataAvaliable(jsonObject);
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        /**
         * Chooses the metadata source by "stream_type", building the request from server_link or
         * the account or stream ids. channel_encoding is passed when present and "" otherwise. An
         * unknown type, or a missing key causing a JSONException, returns "".
         */
        public String getSongTitle() {
            try {
                if (stationJsonObject.getString("stream_type").equals("radiojar")) {
                    return Artist.getCurrentSongRadioJAR(stationJsonObject.getString("server_link"), (stationJsonObject.has("channel_encoding")) ? stationJsonObject.getString("channel_encoding") : "");
                } else if (stationJsonObject.getString("stream_type").equals("live365")) {
                    return Artist.getCurrentLive365Song(String.format("https://api.live365.com/station/%s", stationJsonObject.getString("account_id")), (stationJsonObject.has("channel_encoding")) ? stationJsonObject.getString("channel_encoding") : "");
                } else if (stationJsonObject.getString("stream_type").equals("shoutcast1")) {
                    return Artist.getCurrentSongShoutcast1(stationJsonObject.getString("server_link") + "/7.html", (stationJsonObject.has("channel_encoding")) ? stationJsonObject.getString("channel_encoding") : "");
                } else if (stationJsonObject.getString("stream_type").equals("shoutcast2")) {
                    return Artist.getCurrentSongShoutcast2(stationJsonObject.getString("server_link") + "/currentsong?sid=" + stationJsonObject.getString("streamid"), (stationJsonObject.has("channel_encoding")) ? stationJsonObject.getString("channel_encoding") : "");
                } else if (stationJsonObject.getString("stream_type").equals("icecast2")) {
                    // When the username resource equals "99", the XML feed at json_url is used
                    // instead of the mount's .xspf data.
                    if (context.getString(R.string.username).equals("99")) {
                        return tahuFmXml();
                    }
                    return Artist.getCurrentSongIcecast(stationJsonObject.getString("server_link") + "/" + stationJsonObject.getString("mountpoint") + ".xspf", (stationJsonObject.has("channel_encoding")) ? stationJsonObject.getString("channel_encoding") : "");
                } else if (stationJsonObject.getString("stream_type").equals("rsas")) {
                    return Artist.getCurrentSongRSASServer(stationJsonObject.getString("server_link") + "/" + stationJsonObject.getString("mountpoint") + "/metadata-history", (stationJsonObject.has("channel_encoding")) ? stationJsonObject.getString("channel_encoding") : "");
                } else if (stationJsonObject.getString("stream_type").equals("radio.co")) {
                    return Artist.getCurrentRadioCo(RecentSongsFragment.updateRadioCOURL(stationJsonObject.getString("server_link")), (stationJsonObject.has("channel_encoding")) ? stationJsonObject.getString("channel_encoding") : "");
                } else if (stationJsonObject.getString("stream_type").equals("samcloud")) {
                    // Tries the first history request, which asks for up to 100 entries, and falls
                    // back to the second only when the first returns an empty string.
                    String streamTitle = Artist.getCurrentSamCloud(String.format("http://samweb.spacialaudio.com/webapi/station/%s/history?token=%s&top=100&format=json&callback=cb", stationJsonObject.getString("streamid"), stationJsonObject.getString("token")), (stationJsonObject.has("channel_encoding")) ? stationJsonObject.getString("channel_encoding") : "");
                    if (streamTitle.length() > 0)
                        return streamTitle;
                    return Artist.getCurrentSamCloud(String.format("http://listen.samcloud.com/webapi/station/%s/history?token=%s&top=1&format=json", stationJsonObject.getString("streamid"), stationJsonObject.getString("token")), (stationJsonObject.has("channel_encoding")) ? stationJsonObject.getString("channel_encoding") : "");
                } else if (stationJsonObject.getString("stream_type").equals("radioking")) {
                    return Artist.getCurrentRadioKingSong(String.format("https://www.radioking.com/widgets/api/v1/radio/%s/track/current", stationJsonObject.getString("account_id")), (stationJsonObject.has("channel_encoding")) ? stationJsonObject.getString("channel_encoding") : "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Fetches the text at json_url, parses it as XML, takes the first "audio" element and
         * returns "artist - title" read through RSSParser. Any failure returns "": a missing
         * channel_encoding (read here with getString and no default), a parse error, or an absent
         * element.
         */
        private String tahuFmXml() {
            try {
                String artistJsonFromUrl = Artist.getArtistJsonFromUrl(stationJsonObject.getString("json_url"), stationJsonObject.getString("channel_encoding"));
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(artistJsonFromUrl));
                Document doc = documentBuilder.parse(inputSource);
                Element element = (Element) doc.getElementsByTagName("audio").item(0);
                RSSParser parser = new RSSParser();
                String artist = parser.getValue(element, "artist");
                String title = parser.getValue(element, "title");
                return artist + " - " + title;

            } catch (Exception e) {

            }
            return "";

        }
    }

}
