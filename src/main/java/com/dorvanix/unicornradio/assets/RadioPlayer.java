/*
 * Plays an internet radio station described by a JSON object, using Android's MediaPlayer when
 * DeviceUtils.isOSUnderSDK reports true for Jelly Bean and ExoPlayer otherwise. setStation must be
 * called before playRadio, because both player setups read stream_type and server_link from the
 * stored station to build the stream URL. playRadio starts a watchdog thread and then an
 * asynchronous prepare. The player callbacks set isPlaying, isBuffering and isPaused, copy the
 * playing flag into NewRadioService.isPlaying and report to the Listeners. stopRadio and both
 * error callbacks interrupt the watchdog, and onPlayerError uses whether it is still alive to
 * report either a timeout or a station that is down.
 */
package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.dorvanix.unicornradio.NewRadioService;
import com.dorvanix.unicornradio.helper.DeprecateHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioPlayer implements ExoPlayer.Listener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    public enum ContentType {MP3, AAC, OGG, UNKNOWN, HLS, MP3_STREAM}
    public enum InterupType {TIME_OUT, MEDIA_STOP, MEDIA_PAUSE}
    public enum MessageType {UNKNOWN_FORMAT, UNSUPPORT_FORMAT, RADIO_DOWN}

    /**
     * Callbacks the player reports to: onPrepeard before a stream is prepared, onStartPlayed when
     * sound begins or resumes, onPrepeardInterrupted for a timeout, stop or pause, and
     * onPlayerError with a MessageType.
     */
    public interface Listeners {
        void onPrepeard();
        void onPlayerError(MessageType messageType);
        void onStartPlayed();
        void onPrepeardInterrupted(InterupType interupType);
    }

    /**
     * Playback flags. isPlaying is also read by the watchdog thread, which stops waiting on its
     * next check once a player callback sets it.
     */
    private boolean isPlaying = false;
    private boolean isPaused = false;
    private boolean isBuffering = false;

    private MediaPlayer mediaPlayer = null;
    private MediaCodecAudioTrackRenderer audioTrackRenderer;
    private ExoPlayer exoPlayer;
    private JSONObject station;
    private Context context;
    private Listeners radioListeners;
    /**
     * Watchdog from the latest startTimeOutThred call. Each call replaces this reference, so only
     * the newest thread can be interrupted by stopRadio or the error callbacks.
     */
    private Thread timeoutThread;

    public RadioPlayer(Context context){
        this.context = context;
    }

    public void setRadioListeners(Listeners radioListeners) { this.radioListeners = radioListeners;}

    /**
     * Replaces the stored station only when the given text differs from the current station's JSON
     * text, so passing the same station again keeps the same JSONObject. A malformed string throws
     * JSONException before the assignment and leaves the previous station in place.
     */
    public void setStation(String stationjson) throws JSONException {
        if (station == null || (station != null && !station.toString().equals(stationjson))) {
            station = new JSONObject(stationjson);
        }
    }

    public JSONObject getStation() {return station;}
    public boolean isPlaying() {return isPlaying;}
    public boolean isBuffering() {return isBuffering;}
    public boolean isPaused(){return isPaused;}

    /**
     * Does nothing while already playing. Otherwise it reports onPrepeard, marks buffering and
     * starts the 30-second watchdog before the player begins preparing, so a slow prepare can
     * still time out.
     */
    public void playRadio(){
        if(!isPlaying){

            if(radioListeners != null){
                radioListeners.onPrepeard();
            }

            isBuffering = true;
            startTimeOutThred();
            if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)){
                initMediaPlayer();
            }else {
                initExoPlayer(ContentType.AAC);
            }
        }
    }

    public void stopRadio(){
        // Acts only while playing or buffering. It releases the player that the SDK check selects
        // and nulls it, so the next playRadio builds a fresh one.
        if(isPlaying || isBuffering){
            if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)){
                if(mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }else {
                if(exoPlayer != null) {
                    exoPlayer.stop();
                    exoPlayer.release();
                    exoPlayer = null;
                }
            }

            isPlaying = false;
            isPaused = false;
            NewRadioService.isPlaying = false;

            if(radioListeners != null){
                radioListeners.onPrepeardInterrupted(InterupType.MEDIA_STOP);
            }

            // Interrupting the watchdog makes it return from its sleep, so no TIME_OUT follows an
            // explicit stop.
            if (timeoutThread != null) {
                timeoutThread.interrupt();
            }
        }
    }

    /**
     * Toggles the pause state. When playing and not paused, it pauses and reports MEDIA_PAUSE; in
     * every other state it starts the player and reports onStartPlayed. isPaused is flipped in
     * both branches. MediaPlayer is paused and started directly, while ExoPlayer only changes
     * playWhenReady.
     */
    public void pauseRadio(){
        if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)){
            if(mediaPlayer != null){
                if(isPlaying && !isPaused){
                    mediaPlayer.pause();

                    if(radioListeners != null){
                        radioListeners.onPrepeardInterrupted(InterupType.MEDIA_PAUSE);
                    }

                    isPaused = !isPaused;
                }else{
                    mediaPlayer.start();

                    if(radioListeners != null){
                        radioListeners.onStartPlayed();
                    }

                    isPaused = !isPaused;
                }
            }
        }else {
            if(exoPlayer != null){
                if(isPlaying && !isPaused){
                    exoPlayer.setPlayWhenReady(false);

                    if(radioListeners != null){
                        radioListeners.onPrepeardInterrupted(InterupType.MEDIA_PAUSE);
                    }

                    isPaused = !isPaused;
                }else{
                    exoPlayer.setPlayWhenReady(true);

                    if(radioListeners != null){
                        radioListeners.onStartPlayed();
                    }

                    isPaused = !isPaused;
                }
            }
        }
    }

    /**
     * Acts only when isPlaying is true. It sets both MediaPlayer channels to 0.2 gain, or sends
     * MSG_SET_VOLUME 0.2 to the ExoPlayer audio renderer.
     */
    public void lowerVolume() {
        if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)){
            if(isPlaying){
                mediaPlayer.setVolume(0.2f, 0.2f);
            }
        }else {
            if(isPlaying && audioTrackRenderer != null){
                exoPlayer.sendMessage(audioTrackRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0.2f);
            }
        }
    }

    /**
     * Uses the same two paths as lowerVolume but with 0.8 gain, so the raised level stays below
     * full volume.
     */
    public void raiseVolume() {
        if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)){
            if(isPlaying){
                mediaPlayer.setVolume(0.8f, 0.8f);
            }
        }else {
            if(isPlaying && audioTrackRenderer != null){
                exoPlayer.sendMessage(audioTrackRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0.8f);
            }
        }
    }

    /**
     * Polls isPlaying once a second for up to 30 seconds and reports TIME_OUT if playback has not
     * started by then. An interrupt during the sleep ends the thread silently. Example: if
     * STATE_READY arrives after 12 sleeps, the loop ends with secounds at 12 and nothing is
     * reported.
     */
    private void startTimeOutThred() {
        timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int secounds = 0;
                while (!isPlaying && secounds < 30) {
                    try {
                        Log.d("playbackState", secounds + " seconds past");
                        Thread.sleep(1000);
                        secounds++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                if(!isPlaying && secounds >= 30){
                    radioListeners.onPrepeardInterrupted(InterupType.TIME_OUT);
                }
            }
        });
        timeoutThread.start();
    }

    /**
     * Reuses an existing MediaPlayer, sets the music stream type through DeprecateHelper and
     * registers this class for completion, error and prepared events. reset() returns the player
     * to the idle state, so setDataSource is accepted even on a player used before.
     */
    private void initMediaPlayer(){
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }

        DeprecateHelper.getInstance().setMediaPlayerAudioStreamStyle(mediaPlayer, AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.reset();
        try {
            String stream_url;
            String stream_type = station.getString("stream_type");

            if(stream_type.equals("shoutcast1")){
                stream_url = station.getString("server_link");
            }else if (stream_type.equals("shoutcast2")){
                stream_url = station.getString("server_link") + "/stream/" + station.getString("streamid") + "/";
            }else if(stream_type.equals("icecast2")){
                stream_url = station.getString("server_link") + "/" + station.getString("mountpoint");
            }else {
                stream_url = station.getString("server_link").replaceAll(":80(?=/|$)", "");
            }

            mediaPlayer.setDataSource(stream_url);
            // prepareAsync returns at once. Playback starts in onPrepared, and a failure arrives
            // in onError.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new ExoPlayer with one audio renderer for the station's stream URL, derived as in
     * initMediaPlayer. It sets playWhenReady, so playback begins at STATE_READY. A JSONException
     * is only logged and leaves the watchdog to report TIME_OUT.
     */
    private void initExoPlayer(ContentType content_type){
        try {
            String stream_url;
            String stream_type = station.getString("stream_type");

            if(stream_type.equals("shoutcast1")){
                stream_url = station.getString("server_link");
            }else if (stream_type.equals("shoutcast2")){
                stream_url = station.getString("server_link") + "/stream/" + station.getString("streamid") + "/";
            }else if(stream_type.equals("icecast2")){
                stream_url = station.getString("server_link") + "/" + station.getString("mountpoint");
            }else {
                stream_url = station.getString("server_link").replaceAll(":80(?=/|$)", "");
            }

            if (DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.LOLLIPOP) && (stream_type.equals("shoutcast1") || stream_type.equals("shoutcast2"))) {
                stream_url = stream_url.replace("http://", "icy://");
            }

            // One renderer, with 1000 ms of buffered media needed to start and 5000 ms needed
            // after a rebuffer.
            exoPlayer = ExoPlayer.Factory.newInstance(1, 1000, 5000);
            exoPlayer.addListener(this);
            // Memory is allocated in 65536-byte segments, and the sample source below may buffer
            // up to 16777216 bytes of the stream.
            DefaultAllocator allocator = new DefaultAllocator(65536);

            // Produces a value such as "Android 5.1 22" from the OS release and SDK level.
            String userAgent = "Android " + android.os.Build.VERSION.RELEASE + " " + android.os.Build.VERSION.SDK_INT;
            DefaultUriDataSource dataSource =
                    new DefaultUriDataSource(context, null, userAgent);

            ExtractorSampleSource sampleSource = new ExtractorSampleSource(
                    Uri.parse(stream_url), dataSource, allocator,
                    16777216);
            this.audioTrackRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
            exoPlayer.prepare(audioTrackRenderer);
            exoPlayer.setPlayWhenReady(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    /**
     * Only STATE_READY changes state. It marks playing and clears buffering, which also ends the
     * watchdog loop, and it reports onStartPlayed only when playWhenReady is true. A READY
     * callback after pauseRadio has cleared playWhenReady therefore reports no start.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                Log.d("playbackState", "STATE_IDLE");
                break;
            case ExoPlayer.STATE_PREPARING:
                Log.d("playbackState", "STATE_PREPARING");
                break;
            case ExoPlayer.STATE_BUFFERING:
                Log.d("playbackState", "STATE_BUFFERING");
                break;
            case ExoPlayer.STATE_READY:
                Log.d("playbackState", "STATE_READY");
                isPlaying = true;
                isBuffering = false;
                NewRadioService.isPlaying = true;

                if(radioListeners != null && playWhenReady){
                    radioListeners.onStartPlayed();
                }

                break;
            case ExoPlayer.STATE_ENDED:
                Log.d("playbackState", "STATE_ENDED");
                break;
            default:
                Log.d("playbackState", "unknown");
                break;
        }
    }

    /**
     * A live watchdog means playback was not reached yet, so the error is reported as TIME_OUT and
     * the watchdog is stopped. Once the watchdog has finished, the error is reported as
     * RADIO_DOWN. The player is then released and all flags are cleared, so the next playRadio
     * starts from scratch.
     */
    @Override
    public void onPlayerError(final ExoPlaybackException e) {

        if(timeoutThread.isAlive()){
            timeoutThread.interrupt();
            if(radioListeners != null){
                radioListeners.onPrepeardInterrupted(InterupType.TIME_OUT);
            }
        }else {
            if(radioListeners != null){
                radioListeners.onPlayerError(MessageType.RADIO_DOWN);
            }
        }

        if(exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }

        isBuffering = false;
        isPlaying = false;
        isPaused = false;
        NewRadioService.isPlaying = false;
    }

    /**
     * Called when a stream ends and, because onError returns false, after MediaPlayer errors too.
     * isPaused is left unchanged.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if(radioListeners != null){
            radioListeners.onPrepeardInterrupted(InterupType.MEDIA_STOP);
        }

        isPlaying = false;
        isBuffering = false;
        NewRadioService.isPlaying = false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if(timeoutThread.isAlive()){
            timeoutThread.interrupt();
        }

        if(radioListeners != null){
            radioListeners.onPlayerError(MessageType.RADIO_DOWN);
        }

        isPlaying = false;
        isPaused = false;
        isBuffering = false;
        NewRadioService.isPlaying = false;
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isBuffering = false;
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();

            isPlaying = true;
            NewRadioService.isPlaying = true;
        }

        if(radioListeners != null){
            radioListeners.onStartPlayed();
        }
    }

    /**
     * Chooses a ContentType for the station on a background thread. Back on the main thread, it
     * either reports UNKNOWN_FORMAT or starts the watchdog and the matching player.
     */
    private class ContentTypeAsyncTask extends AsyncTask<Void,Void,ContentType> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(radioListeners != null){
                radioListeners.onPrepeard();
            }
        }

        @Override
        protected ContentType doInBackground(Void... voids) {
            try {
                if(station.getString("stream_type").equals("http_live_stream")){
                    return ContentType.HLS;
                }else if(station.getString("stream_type").equals("mp3")){
                    return ContentType.MP3_STREAM;
                }else {
                    return checkStreamContentType();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ContentType.UNKNOWN;
        }

        @Override
        protected void onPostExecute(ContentType contentType) {
            super.onPostExecute(contentType);

            // On the MediaPlayer path only UNKNOWN is rejected. The ExoPlayer path rejects OGG as
            // well.
            if(DeviceUtils.isOSUnderSDK(Build.VERSION_CODES.JELLY_BEAN)){
                if(contentType == ContentType.UNKNOWN){
                    if(radioListeners != null){
                        radioListeners.onPlayerError(MessageType.UNKNOWN_FORMAT);
                    }
                }else {
                    startTimeOutThred();
                    initMediaPlayer();
                }
            }else {
                if(contentType == ContentType.OGG || contentType == ContentType.UNKNOWN){
                    if(radioListeners != null){
                        radioListeners.onPlayerError(MessageType.UNKNOWN_FORMAT);
                    }
                }else {
                    startTimeOutThred();
                    initExoPlayer(contentType);
                }
            }
        }

        /**
         * The probe URL is server_link unchanged for shoutcast1, shoutcast2 and other types, while
         * icecast2 appends the mount point. On exactly KitKat, an icecast2 URL also gets .xspf
         * added.
         */
        private ContentType checkStreamContentType() throws JSONException {
            URLConnection connection = null;
            String contentType = null;
            String url = null;

            try {
                StringBuilder result = new StringBuilder();
                String stream_type = station.getString("stream_type");

                if(stream_type.equals("shoutcast1")){
                    url = station.getString("server_link");
                }else if(stream_type.equals("shoutcast2")){
                    url = station.getString("server_link");
                }else if(stream_type.equals("icecast2")){
                    url = station.getString("server_link") + "/" + station.getString("mountpoint");
                }else {
                    url = station.getString("server_link");
                }

                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && stream_type.equals("icecast2")){
                    url += ".xspf";
                }

                URL oracle = new URL(url);
                connection = oracle.openConnection();

                // A URL containing .mp3 is classified without reading anything from the
                // connection. Otherwise, KitKat reads the whole response body into contentType, so
                // the checks below search that text. Other versions use only the Content-Type
                // header.
                if (!url.contains(".mp3")) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        connection.setRequestProperty("User-Agent", "Mozilla/5.0");

                        InputStream is = connection.getInputStream();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();
                        is.close();
                        contentType = result.toString();
                    } else {
                        contentType = connection.getHeaderField("content-type");
                    }
                }

                // The checks run in order and match by substring, so audio/aacp matches AAC and
                // application/ogg gives OGG. A value that matches none of them, or any exception,
                // gives UNKNOWN.
                if (url.contains(".mp3")) {
                    return ContentType.MP3;
                } else if (contentType == null) {
                    return ContentType.UNKNOWN;
                } else if (contentType.contains("audio/aac")) {
                    return ContentType.AAC;
                } else if (contentType.contains("audio/mpeg") || contentType.contains("audio/mp3")) {
                    return ContentType.MP3;
                } else if (contentType.contains("ogg")) {
                    return ContentType.OGG;
                } else if (contentType.contains("vnd.apple.mpegurl")) {
                    return ContentType.HLS;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

            return ContentType.UNKNOWN;
        }
    }
}
