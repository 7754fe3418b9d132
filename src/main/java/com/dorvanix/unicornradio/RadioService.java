/*
 * Runs radio and podcast playback as a started, sticky Android service, either locally through
 * RadioPlayer or on a connected Cast receiver. Work arrives three ways: intent actions handled in
 * onStartCommand, media-session button callbacks, and notification buttons that send those same
 * actions back to this service. RadioPlayer reports progress through the RadioPlayerInterface
 * callbacks, and Cast reports through callbackRemoteMediaClient into onStatusUpdatedOLD. The
 * service turns both kinds of report into integer-coded broadcasts for the UI, media-session state
 * and a rebuilt foreground notification. The station JSON held by radioPlayer is the shared state
 * every path reads, alongside the receiver-registration flags, lastMetadata and the notification
 * builder. Most Cast calls assume a connected session, and notification building is queued on the
 * main looper.
 */
package com.dorvanix.unicornradio;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.dorvanix.unicornradio.assets.IcyURLStreamHandler;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.helper.DeprecateHelper;
import com.dorvanix.unicornradio.helper.MyNotificationHelper;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import org.json.JSONException;
import org.json.JSONObject;

//RadioService
public class RadioService extends Service implements RadioPlayer.RadioPlayerInterface, AudioManager.OnAudioFocusChangeListener {

    /**
     * Intent actions that onStartCommand switches on; buildNotification and generateAction put
     * them on PendingIntents aimed back at this service, so a notification tap re-enters through
     * onStartCommand like any other caller.
     */
    public final static String SERVICE_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAY";
    public final static String SERVICE_IS_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_IS_PLAY";
    public final static String SERVICE_STOP = "com.dorvanix.dorvanix.RadioService.SERVICE_STOP";
    public final static String SERVICE_CAST_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_CAST_PLAY";
    public final static String SERVICE_CAST_STOP = "com.dorvanix.dorvanix.RadioService.SERVICE_CAST_STOP";
    public final static String SERVICE_PODCAST_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_PODCAST_PLAY";
    public final static String SERVICE_PODCAST_PAUSE = "com.dorvanix.dorvanix.RadioService.SERVICE_PODCAST_PAUSE";
    public final static String SERVICE_TRACK_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PLAY";
    public final static String SERVICE_TRACK_PAUSE = "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PAUSE";


    public final static String SERVICE_IS_PODCAST_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_IS_PODCAST_PLAY";
    public final static String SERVICE_STOP_AND_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_STOP_AND_PLAY";
    public final static String STOP_SELF = "com.dorvanix.dorvanix.RadioService.STOP_SELF";

    /**
     * Extra keys whose values are JSON text; onStartCommand parses them with new JSONObject, and
     * the notification code fills them from radioPlayer.getStationJsonObject().toString() so a
     * later tap can restart the same item with no other saved state.
     */
    public static final String PODCAST_JSON = "PODCAST_JSON";
    public static final String STATION_JSON = "STATION_JSON";
    public static final String TRACK_JSON = "TRACK_JSON";


    private static final String TAG = "RadioService";
    /**
     * Outgoing broadcast actions: BROADCAST_BUFFER carries an int "buffering" code for radio,
     * PODCAST_BUFFER an int "podcastBuffer" code, and PODCAST_SEEKBAR position, duration and
     * song_id once a second; PODCAST_RECIEVER is the action this service itself listens on for
     * "seek" requests.
     */
    public static final String BROADCAST_BUFFER = "com.dorvanix.dorvanix.RadioService.broadcastbuffer";
    public static final String PODCAST_BUFFER = "com.dorvanix.dorvanix.RadioService.PODCAST_BUFFER";
    public static final String PODCAST_SEEKBAR = "com.dorvanix.dorvanix.RadioService.PODCAST_SEEKBAR";
    public static final String PODCAST_RECIEVER = "com.dorvanix.dorvanix.RadioService.PODCAST_RECIEVER";

    /**
     * One tag and id for the playback notification; startForeground and the Glide and Picasso
     * targets all use NOTIFICATION_ID, so a late image load replaces the same foreground
     * notification rather than adding a new one.
     */
    public static final String NOTIFICATION_TAG = "NOTIFICATION_TAG";
    public static final int NOTIFICATION_ID = 2;

    /**
     * Created with the thread that constructs the service, so updateSeekBarRunnable runs there;
     * posting it starts a once-a-second loop and removeCallbacks ends every pending run of it.
     */
    private final Handler seekPositionHandler = new Handler();
    private DisplayNotification displayNotification = new DisplayNotification();
    private TransportControl transportControl =  new TransportControl();
    private MediaSessionCompat mSession;
    private CastContext castContext;

    /**
     * Registered on the current RemoteMediaClient by prepareCast and playPodcastOnCast, each of
     * which unregisters it first so it is attached only once; only onStatusUpdated does work, by
     * handing off to onStatusUpdatedOLD.
     */
    private RemoteMediaClient.Callback callbackRemoteMediaClient =  new RemoteMediaClient.Callback() {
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


    private AudioManager audioManager;
    private RadioPlayer radioPlayer;
    private MediaControllerCompat mController;
    /**
     * Guards for registerReceiver/unregisterReceiver pairs; Android throws when a receiver that is
     * not registered is unregistered, so every register and unregister path checks and flips these
     * flags.
     */
    private boolean isBroadcastRegister =  false;
    private boolean isSeekRegister =  false;
    /**
     * Last now-playing JSON from RadioPlayer, replayed to the UI on SERVICE_IS_PLAY; onStopPlayed
     * and onPlayerError set it to null so a stopped station does not resurface an old title.
     */
    private JSONObject lastMetadata;

    /*This instance controls the wifilock*/
    private WifiManager.WifiLock mwWifiLock;

    /**
     * Created lazily on first registration on Lollipop and later and reused, so enable and disable
     * always act on the same callback object.
     */
    private ConnectionStateMonitor mConnectionStateMonitor;
    /**
     * Built once in onCreate and reused for every send; extras stay on the intent between sends,
     * so a key put once, such as "errorType" or "metadata", rides along on later broadcasts of
     * that intent.
     */
    private Intent bufferIntent;
    private Intent podcastBufferIntent;
    private Intent podcastSeekbarIntent;

    /*Declare the Notificaiton Customview Variable*/
    private NotificationCompat.Builder builder;
    /**
     * Replaced on each buildNotification call; setTitleAndTextInNotification skips writing while
     * these are still null, before the first build.
     */
    private RemoteViews customView;
    private RemoteViews bigViews;
    /**
     * Records whether the last duck actually lowered the volume, so AUDIOFOCUS_GAIN raises it
     * again only in that case.
     */
    private boolean isVolumeDown;
    /**
     * Reports podcast progress and reposts itself every 1000 ms. The chain ends when playback is
     * not a playing podcast, when neither a playing Cast session nor the local media player is
     * available, or when song_id is missing and getString throws. Cast values are long
     * milliseconds cast to int, which stays exact up to about 24.8 days, for example 3,600,000 for
     * one hour.
     */
    private Runnable updateSeekBarRunnable = new Runnable() {
        @Override
        public void run() {

            if(radioPlayer.isPlaying() && radioPlayer.getPlaybackType()== RadioPlayer.Playback.PLAYBACK_PODCAST) {

                try {
                    long position, duration;
                    // A connected Cast session that is playing takes priority; a connected but
                    // paused session falls through to the local media player check.
                    if(castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected() && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()){
                        position = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getApproximateStreamPosition();
                        duration = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getStreamDuration();
                        podcastSeekbarIntent.putExtra("position", (int) position);
                        podcastSeekbarIntent.putExtra("duration", (int) duration);
                    }else if(radioPlayer.isMediaPlayer()){
                        podcastSeekbarIntent.putExtra("position", radioPlayer.getPoscastPosition());
                        podcastSeekbarIntent.putExtra("duration", radioPlayer.getPodcastDuration());
                    }else return;

                    // Each update carries the current item's song_id, and the next run is
                    // scheduled only after a complete broadcast has been sent.
                    podcastSeekbarIntent.putExtra("song_id", radioPlayer.getStationJsonObject().getString("song_id"));
                    sendBroadcast(podcastSeekbarIntent);
                    seekPositionHandler.postDelayed(this, 1000);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Picasso target that puts the loaded bitmap into the shared builder as the large icon and
     * re-posts the notification under the same tag and id.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            switch (from) {
                case DISK:
                    Log.e("RadioService", "onBitmapLoaded from DISK");
                    break;
                case MEMORY:
                    Log.e("RadioService", "onBitmapLoaded from MEMORY");
                    break;
                case NETWORK:
                    Log.e("RadioService", "onBitmapLoaded from NETWORK");
                    break;
            }
            builder.setLargeIcon(bitmap);
            Notification notification = builder.build();
            // buildNotification stores "Pause" under the "title" extra only while playing, so just
            // the playing notification is made ongoing and cannot be swiped away.
            if (builder.getExtras().getString("title", "").equals("Pause")) {
                notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            }
            NotificationManagerCompat.from(RadioService.this).notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e("RadioService", "onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.e("RadioService", "onPrepareLoad");
        }
    };

    /**
     * Pre-Lollipop connectivity listener registered for CONNECTIVITY_ACTION; intents without
     * extras are ignored, and updateAfterNetworkChange decides whether the radio has to stop.
     */
    private BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

              if(intent == null || intent.getExtras()== null)
                  return;

            updateAfterNetworkChange(context);

        }
    };

    /**
     * Handles seek requests from the UI; the progress loop is stopped first so it does not
     * broadcast the old position while the seek is in flight, and onSeekComplete, or a Cast
     * PLAYING status, starts it again. A request without "seek" seeks to 0.
     */
    private BroadcastReceiver seekBroadcastReceiver =  new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            stopSeekHandler();

            if(castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()){
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().seek(intent.getIntExtra("seek",0));
            }else{
                radioPlayer.seekToPosition(intent.getIntExtra("seek",0));
            }


        }

    };



    public RadioService() {
    }

    /**
     * Sets up everything the command handlers need: the icy URL scheme, a Wi-Fi lock, the reusable
     * broadcast intents, the player with this service as its callback, the audio manager and, when
     * available, the Cast context.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // URL.setURLStreamHandlerFactory may be set only once per JVM and throws an Error on a
        // second call, for example when the service is created again in the same process, so
        // Throwable is caught and the earlier factory stays in use.
        try {
            // Try to set the ICY URL stream handler factory
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {

                    android.util.Log.d(TAG, "Asking for stream handler for protocol: '" + protocol + "'");
                    // Only "icy" gets a custom handler; returning null for every other protocol
                    // lets the JDK fall back to its built-in handlers for http, https and so on.
                    if ("icy".equals(protocol)) {
                        return new IcyURLStreamHandler();
                    }
                    return null;
                }
            });
        } catch (Throwable t) {
            android.util.Log.w(TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
        }

        WifiManager mgr = (WifiManager) this.getSystemService(this.WIFI_SERVICE);
        // The lock is only created here; onDestroy releases it if it is held.
        this.mwWifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "myLock");

        bufferIntent = new Intent(BROADCAST_BUFFER);
        podcastBufferIntent = new Intent(PODCAST_BUFFER);
        podcastSeekbarIntent = new Intent(PODCAST_SEEKBAR);

        // The callback interface is wired before any command can start playback, so onPrepeard and
        // the other callbacks always reach this service.
        radioPlayer = new RadioPlayer(this);
        radioPlayer.setRadioPlayerInterface(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        // getSharedInstance throws when Cast cannot start, for example without Google Play
        // services; castContext then stays null and every Cast check below falls back to local
        // playback.
        try {
            castContext = CastContext.getSharedInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Dispatches one command per start intent. initMediaSession runs first on every call because
     * it creates the session only once but re-activates it each time.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        initMediaSession();

        // With START_STICKY the system may restart the service with a null intent; this check
        // turns that restart into a no-op apart from session setup.
        if (intent != null && intent.getAction() != null) {

            switch (intent.getAction()) {
                // Tears down through onDestroy directly; this is what the notification's close
                // button sends.
                case STOP_SELF:
                    onDestroy();
                    break;
                // Switches station only while something is already playing and not buffering: it
                // stops the current stream, waits one second on the calling thread, then starts
                // the new one. When idle or buffering the request does nothing apart from the
                // playlist reset.
                case SERVICE_STOP_AND_PLAY:


                    PlaylistPlayerManager.getInstance().stopAllAndReset();

                    if (radioPlayer.isPlaying() && !radioPlayer.isBuffering()) {
                        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
                        } else {
                            radioPlayer.stopRadio();
                        }

                        try {
                            Thread.sleep(1000);

                            if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                                // On Cast the STATION_JSON extra is required; without it
                                // getStringExtra gives null, the JSONObject constructor throws,
                                // and the catch below ends the switch.
                                prepareCast(new JSONObject(intent.getStringExtra(STATION_JSON)));

                            } else {
                                // Locally the extra is optional; without it playRadio() replays
                                // whatever station radioPlayer already holds.
                                if(intent.hasExtra(STATION_JSON)) {
                                    radioPlayer.setStationJsonObject(new JSONObject(intent.getStringExtra(STATION_JSON)));
                                }
                                radioPlayer.playRadio();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;


                // Lets the UI ask whether a given episode is the one playing; the reply is a
                // podcastBuffer broadcast, 0 for this song and 3 otherwise, so the extra must
                // carry song_id.
                case SERVICE_IS_PODCAST_PLAY:
                    String songId = intent.getStringExtra("song_id");

                    isPodcastPlaying(songId);
                    break;

                // Resynchronises the UI. Playing radio answers code 2 and replays lastMetadata.
                // Idle radio answers code 3. A playing podcast answers 11, and an idle podcast
                // sends nothing.
                case SERVICE_IS_PLAY:
                    if (radioPlayer.isPlaying() &&  radioPlayer.getPlaybackType()== RadioPlayer.Playback.PLAYBACK_RADIO) {
                        resetPlayButtonToPause();

                        onMetaDataAvaliable(lastMetadata);
                    } else if (radioPlayer.getPlaybackType()== RadioPlayer.Playback.PLAYBACK_RADIO){
                        bufferIntent.putExtra("buffering", 3);
                        sendBroadcast(bufferIntent);
                    }else {
                        if(radioPlayer.isPlaying()){
                            podcastBufferIntent.putExtra("podcastBuffer", 11);
                            sendBroadcast(podcastBufferIntent);
                        }
                    }
                    break;

                // Moves current local playback to the Cast receiver; playCast throws when
                // castContext or the session is missing, which the catch absorbs.
                case SERVICE_CAST_PLAY:
                    try {
                        playCast();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Resumes locally after Cast ends; cast_position is only used for podcasts and
                // defaults to 0, restarting the episode from its start.
                case SERVICE_CAST_STOP:
                    long position = intent.getLongExtra("cast_position", 0);
                    stopCast(position);
                    break;
                case SERVICE_PODCAST_PLAY:
                    try {
                        JSONObject podcastJsonObject;

                        // Without PODCAST_JSON a null object is passed on, and the playback
                        // methods decide what null means.
                        if(intent.hasExtra(PODCAST_JSON))
                             podcastJsonObject = new JSONObject(intent.getStringExtra(PODCAST_JSON));
                        else
                            podcastJsonObject= null;

                        PlaylistPlayerManager.getInstance().stopAllAndReset();
                        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {

                            playPodcastOnCast(podcastJsonObject);
                        } else {
                            radioPlayer.playPodcast(podcastJsonObject);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SERVICE_PODCAST_PAUSE:
                    // Pauses on Cast only when the remote player is actually playing; otherwise
                    // the local player is paused even if a session is connected.
                    if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected() && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().pause();
                    } else {
                        radioPlayer.pausePocast();
                    }
                    break;


                case SERVICE_STOP:
                    // On Cast only the remote player is stopped and the network monitor stays
                    // registered; locally the monitor is removed before stopRadio.
                    if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();;
                    } else {
                        unregisterBroadcastReciever();
                        radioPlayer.stopRadio();
                    }
                    break;

                // Starts a station from STATION_JSON. Locally the network monitor is registered
                // before playRadio so a connection drop during buffering already stops the stream;
                // Cast streams get no monitor.
                case SERVICE_PLAY:
                    PlaylistPlayerManager.getInstance().stopAllAndReset();

                    try {
                        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                            prepareCast(new JSONObject(intent.getStringExtra(STATION_JSON)));

                        } else {
                            registerBroadcastReciever();
                            radioPlayer.playRadio(new JSONObject(intent.getStringExtra(STATION_JSON)));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

        // Asks Android to recreate the service after it is killed, which is why a null intent is
        // expected above.
        return START_STICKY;
    }

    /**
     * Same pause logic as the SERVICE_PODCAST_PAUSE case, callable from the media-session callback
     * without building an intent.
     */
    private void pausePodCastServiceCall() {
        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected() && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().pause();
        } else {
            radioPlayer.pausePocast();
        }
    }

    /**
     * Same stop logic as the SERVICE_STOP case, for media-session pause and stop buttons.
     */
    private void stopRadioServiceCall() {
        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
        } else {
            unregisterBroadcastReciever();
            radioPlayer.stopRadio();
        }
    }

    /**
     * Same as the SERVICE_PLAY case, taking the station as JSON text; parse errors and Cast
     * failures are logged and playback is not started.
     */
    private void playRadioServiceCall(String stationJson) {
        PlaylistPlayerManager.getInstance().stopAllAndReset();

        try {
            if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                prepareCast(new JSONObject(stationJson));
            } else {
                registerBroadcastReciever();
                radioPlayer.playRadio(new JSONObject(stationJson));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the SERVICE_PODCAST_PLAY case but takes an already parsed object; the playlist
     * player is reset first so only one source plays.
     */
    private void playPodcastServiceCall(JSONObject podcastJsonObject) {
        PlaylistPlayerManager.getInstance().stopAllAndReset();

        try {
            if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
                playPodcastOnCast(podcastJsonObject);
            } else {
                radioPlayer.playPodcast(podcastJsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Started-only service; returning null means clients control it solely through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Swiping the app out of recents also ends playback and removes the notification through the
     * full teardown.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        onDestroy();
    }

    /**
     * Releases everything in a fixed order. The media session is put into the paused state before
     * mSession is nulled, because pauseMediaSessionWithMetaData returns early once it is null.
     * Player, notification and audio-focus calls are each wrapped so one failure does not skip the
     * rest.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterBroadcastReciever();
        this.pauseMediaSessionWithMetaData();
        mSession = null;
        this.stopSelf();
        try {
            radioPlayer.stopRadio();
            transportControl.stop();
            displayNotification.stopPlayNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mwWifiLock.isHeld()) {
            mwWifiLock.release();
        }
        try {
            cancelAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            cancelPhoneListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This also drops the stop-notification runnable that stopPlayNotification has just
        // posted, so the only notification effect left is cancelAll below.
        displayNotification.mainHandler.removeCallbacksAndMessages(null);
        NotificationManagerCompat.from(this).cancelAll();
    }


    /**
     * Tells the UI to show a play button: radio gets buffering 3, a podcast gets podcastBuffer 3
     * and also loses its progress loop and seek receiver; track playback sends nothing.
     */
    private void resetPlayButtonToPlay() {

        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            bufferIntent.putExtra("buffering", 3);
            sendBroadcast(bufferIntent);
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
            podcastBufferIntent.putExtra("podcastBuffer", 3);
            sendBroadcast(podcastBufferIntent);

            stopSeekHandler();
            unregisterSeekBroadcastReceiver();

        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_TRACK) {

        }

    }

    /**
     * Tells the UI playback is running: code 2 for radio or podcast, and for a podcast the
     * once-a-second progress loop and the seek receiver start. The receiver registration is
     * guarded by its flag, but each call posts a new progress chain.
     */
    private void resetPlayButtonToPause() {

        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            bufferIntent.putExtra("buffering", 2);
            sendBroadcast(bufferIntent);
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
            podcastBufferIntent.putExtra("podcastBuffer", 2);
            sendBroadcast(podcastBufferIntent);
            startSeekHandler();
            registerSeekBroadcastReciever();
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_TRACK) {

        }

    }

    /**
     * Hands the currently playing item to Cast: local radio stops and its network listener is
     * removed, a podcast loses its progress loop and seek receiver, audio focus is given up, then
     * prepareCast loads the same station JSON on the receiver. When nothing is playing it does
     * nothing.
     */
    private void playCast() throws Exception {
        if (radioPlayer.isPlaying()) {

            if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                radioPlayer.stopRadioForCast();
                cancelPhoneListener();
                unregisterBroadcastReciever();
            } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                unregisterSeekBroadcastReceiver();
                stopSeekHandler();
            }
            cancelAudioFocus();

            prepareCast(radioPlayer.getStationJsonObject());
        }

    }

    /**
     * Loads a station or podcast on the connected Cast receiver. A current Cast session is
     * required, since every call dereferences it directly. Remote playback already running is
     * stopped and followed by a one-second pause on the calling thread before the new media is
     * loaded.
     */
    private void prepareCast(JSONObject jsonObject) throws Exception {


        if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
            Thread.sleep(1000);
        }

        // The new JSON is stored before the type check below, so the branch taken follows the item
        // just passed in.
        radioPlayer.setStationJsonObject(jsonObject);
        String contentType = "audio/mpeg";

        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {

            MediaMetadata metaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            metaData.putString(MediaMetadata.KEY_SUBTITLE, "Live Stream");
            metaData.putString(MediaMetadata.KEY_TITLE, radioPlayer.getStationJsonObject().getString("channel_name"));

            try {
                // Uses the station's bg_image and falls back to the design preference logobanner
                // when it is empty; any failure only leaves the Cast media without an image.
                String url = radioPlayer.getStationJsonObject().getString("bg_image");
                if (url.isEmpty())
                    url = Desing.getJsonObject(Desing.getPreference()).getString("logobanner");
                metaData.addImage(new WebImage(Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The content type defaults to audio/mpeg and is replaced only when the station JSON
            // has a content_type key.
            if (radioPlayer.getStationJsonObject() != null && radioPlayer.getStationJsonObject().has("content_type"))
                contentType = radioPlayer.getStationJsonObject().getString("content_type");

            MediaInfo mediaInfo = new MediaInfo.Builder(radioPlayer.getStreamUrl().replace("icy://", "http://"))
                    .setMetadata(metaData)
                    .setContentType(contentType)
                    .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                    .build();
            try {

                // Unregistering before registering keeps a single copy of the callback attached,
                // so each status change is handled once.
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().unregisterCallback(callbackRemoteMediaClient);
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().registerCallback(callbackRemoteMediaClient);

                MediaLoadOptions mediaLoadOptions = new MediaLoadOptions.Builder()
                        .build();
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().load(mediaInfo, mediaLoadOptions); // Load the media you want to play.

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
            // Reads the local playback offset before stopping the local player, then hands it to
            // the Cast load as the start position, so the episode continues where it was.
            int position = radioPlayer.getPoscastPosition();
            radioPlayer.stopPocast();

            MediaMetadata podCastMetaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            podCastMetaData.putString(MediaMetadata.KEY_TITLE, radioPlayer.getStationJsonObject().getString("name"));
            podCastMetaData.putString(MediaMetadata.KEY_SUBTITLE, "Podcast");
            podCastMetaData.addImage(new WebImage(Uri.parse(radioPlayer.getStationJsonObject().getString("podcast_thumbnail"))));


            MediaInfo podCastMediaInfo = new MediaInfo.Builder(radioPlayer.getStationJsonObject().getString("mp3"))
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(podCastMetaData)
                    .setContentType("audio/mpeg")
                    .build();

            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().unregisterCallback(callbackRemoteMediaClient);
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().registerCallback(callbackRemoteMediaClient);

            MediaLoadOptions options = new MediaLoadOptions.Builder()
                    .setAutoplay(true)
                    .setPlayPosition(position)
                    .build();
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().load(podCastMediaInfo, options); // Load the media you want to play.

        }

    }

    /**
     * Returns playback to the device after Cast stops, but only while radioPlayer still counts as
     * playing. Radio restarts its stream and network listener, and a podcast resumes at the given
     * position. Focus is requested afterwards so the local player owns the audio output.
     */
    private void stopCast(long position) {


        try {
            if (radioPlayer.isPlaying()) {

                if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                    radioPlayer.playRadioAfterCast();
                    requestPhoneListener();
                    registerBroadcastReciever();
                } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                    radioPlayer.playPodcastAfterCast(position);
                }
                requestAudioFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers the UI's question about one episode: podcastBuffer 0 when a podcast is playing and
     * its song_id matches, otherwise 3. A missing song_id in the stored JSON throws and sends
     * nothing.
     */
    private void isPodcastPlaying(String songId) {
        try {
            if (radioPlayer.isPlaying() && radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST && songId.equals(radioPlayer.getStationJsonObject().getString("song_id"))) {
                podcastBufferIntent.putExtra("podcastBuffer", 0);
                sendBroadcast(podcastBufferIntent);
            } else {
                podcastBufferIntent.putExtra("podcastBuffer", 3);
                sendBroadcast(podcastBufferIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts or resumes an episode on Cast. The object must carry song_id, name, podcast_thumbnail
     * and mp3, and a session must be connected. Remote radio is stopped. The same episode playing
     * or paused resumes with play() and returns early, while a different episode stops the remote
     * player before the new load. For example, with episode A paused, asking for A resumes it, and
     * asking for B stops, waits one second, then loads B from the start.
     */
    private void playPodcastOnCast(JSONObject podcastObject) throws Exception {

        if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {

            if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
                resetPlayButtonToPlay();
            } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
                if(podcastObject!=null && !podcastObject.getString("song_id").equals(radioPlayer.getStationJsonObject().getString("song_id"))) {
                    castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
                }else if(podcastObject.getString("song_id").equals(radioPlayer.getStationJsonObject().getString("song_id"))){
                    castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
                    return;
                }
            }
        }

        if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPaused()) {
            if (podcastObject.getString("song_id").equals(radioPlayer.getStationJsonObject().getString("song_id"))) {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
                return;
            }else{
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
            }
        }

        // One-second wait on the calling thread between stopping the remote player and loading the
        // new media.
        Thread.sleep(1000);

        // Stored before building the Cast media so notification and status code read the new
        // episode's JSON.
        radioPlayer.setStationJsonObject(podcastObject);



        MediaMetadata podCastMetaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        podCastMetaData.putString(MediaMetadata.KEY_TITLE, podcastObject.getString("name"));
        podCastMetaData.putString(MediaMetadata.KEY_SUBTITLE, "Podcast");
        podCastMetaData.addImage(new WebImage(Uri.parse(podcastObject.getString("podcast_thumbnail"))));


        MediaInfo podCastMediaInfo = new MediaInfo.Builder(podcastObject.getString("mp3"))
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(podCastMetaData)
                .setContentType("audio/mpeg")
                .build();

        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().unregisterCallback(callbackRemoteMediaClient);
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().registerCallback(callbackRemoteMediaClient);

        // Default load options, so the new episode starts from its beginning, unlike the podcast
        // branch of prepareCast, which passes the local position.
        MediaLoadOptions options = new MediaLoadOptions.Builder()
                .build();
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().load(podCastMediaInfo, options); // Load the media you want to play.

    }

    /**
     * Posts one run of the progress loop; calling it again while a chain is running adds a second
     * chain, and stopSeekHandler removes both.
     */
    private void startSeekHandler() {
        seekPositionHandler.post(updateSeekBarRunnable);

    }

    private void stopSeekHandler() {
        seekPositionHandler.removeCallbacks(updateSeekBarRunnable);
    }


    /**
     * RadioPlayer reports the stream is prepared: code 1 goes to the matching UI, then audio focus
     * is requested before onStartPlayed arrives.
     */
    @Override
    public void onPrepeard() {

        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            bufferIntent.putExtra("buffering", 1);
            sendBroadcast(bufferIntent);
        } else if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_PODCAST) {
            podcastBufferIntent.putExtra("podcastBuffer", 1);
            sendBroadcast(podcastBufferIntent);
        }

        requestPhoneListener();
        requestAudioFocus();

    }

    /**
     * Playback has begun: the UI flips to its pause state, with the progress loop for podcasts,
     * and the notification is rebuilt showing a pause button.
     */
    @Override
    public void onStartPlayed() {

        resetPlayButtonToPause();
        transportControl.play();
        displayNotification.showPlayNotification();

    }

    /**
     * Undoes everything playback set up: UI state, audio focus, network and seek receivers, the
     * progress loop, the session and the notification, and clears the replayable metadata.
     */
    @Override
    public void onStopPlayed() {

        resetPlayButtonToPlay();
        cancelAudioFocus();
        cancelPhoneListener();
        unregisterBroadcastReciever();
        stopSeekHandler();
        unregisterSeekBroadcastReceiver();

        transportControl.stop();
        displayNotification.stopPlayNotification();
        lastMetadata = null;
    }

    /**
     * Reports a failure with code 4 plus the player's errorType; any playback type other than
     * radio reports on the podcast channel. Listeners and focus are released, but the notification
     * is left as it is.
     */
    @Override
    public void onPlayerError(int errorType) {
        if (radioPlayer.getPlaybackType() == RadioPlayer.Playback.PLAYBACK_RADIO) {
            bufferIntent.putExtra("buffering", 4);
            bufferIntent.putExtra("errorType", errorType);
            sendBroadcast(bufferIntent);
        } else {
            podcastBufferIntent.putExtra("podcastBuffer", 4);
            podcastBufferIntent.putExtra("errorType", errorType);
            sendBroadcast(podcastBufferIntent);
        }

        cancelAudioFocus();
        cancelPhoneListener();
        unregisterBroadcastReciever();
        lastMetadata = null;

    }

    /**
     * Takes now-playing JSON from RadioPlayer, broadcasts it as code 5, then builds a cover,
     * artist and title bundle for the session and notification. With a null argument the broadcast
     * is skipped, the field becomes null and the next read throws into the catch, so nothing else
     * changes.
     */
    @Override
    public void onMetaDataAvaliable(JSONObject lastMetadata) {

        try {
            if(lastMetadata != null) {
                bufferIntent.putExtra("buffering", 5);
                bufferIntent.putExtra("metadata", lastMetadata.toString());
                sendBroadcast(bufferIntent);
            }

            this.lastMetadata = lastMetadata;
            Bundle bundle = new Bundle();
            if (this.lastMetadata.getBoolean("is_song")) {
                // For songs the cover comes from the first of these that exists in artist_json:
                // data[0].track.imageurl, thumb_image_360, artist.image[3]["#text"],
                // results[0].artworkUrl100. Any missing nested key throws and skips the
                // notification update.
                if (this.lastMetadata.getJSONObject("artist_json").has("data")) {
                    bundle.putString("cover", this.lastMetadata.getJSONObject("artist_json").getJSONArray(("data")).getJSONObject(0).getJSONObject("track").getString("imageurl"));
                } else if (this.lastMetadata.getJSONObject("artist_json").has("thumb_image_360")) {
                    bundle.putString("cover", this.lastMetadata.getJSONObject("artist_json").getString("thumb_image_360"));
                } else if (this.lastMetadata.getJSONObject("artist_json").has("artist")) {
                    bundle.putString("cover", this.lastMetadata.getJSONObject("artist_json").getJSONObject("artist").getJSONArray("image").getJSONObject(3).getString("#text"));
                } else if (this.lastMetadata.getJSONObject("artist_json").has("results")) {
                    bundle.putString("cover", this.lastMetadata.getJSONObject("artist_json").getJSONArray("results").getJSONObject(0).getString("artworkUrl100"));
                }
                bundle.putString("artist", lastMetadata.getString("artist_name"));
                bundle.putString("title", lastMetadata.getString("song_name"));

            } else if (this.lastMetadata.getBoolean("is_schedule")) {
                // Scheduled shows prefer the 150 thumbnail and fall back to sch_image only when
                // the thumbnail string is empty.
                if (this.lastMetadata.getString("sch_thumb_150").isEmpty()) {
                    bundle.putString("cover", this.lastMetadata.getString("sch_image"));
                } else {
                    bundle.putString("cover", this.lastMetadata.getString("sch_thumb_150"));
                }
                bundle.putString("artist", getString(R.string.app_name));
                bundle.putString("title", this.lastMetadata.getString("title"));


            } else {
                // Neither song nor schedule: an empty cover keeps the launcher icon in the
                // notification, and the app name stands in as the artist.
                bundle.putString("cover", "");
                bundle.putString("artist", getString(R.string.app_name));
                bundle.putString("title", "");
            }

            // The bundle is sent as a "metadata" custom action and also stored as session extras
            // by customActionUpdateNotification, where buildNotification reads it back for later
            // rebuilds.
            transportControl.customAction("metadata",bundle);
            displayNotification.customActionUpdateNotification("metadata",bundle);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RadioPlayer finished a seek, so progress reporting resumes after the seek receiver had
     * stopped it.
     */
    @Override
    public void onSeekComplete(int position) {
        startSeekHandler();
    }


    private void cancelPhoneListener() {

    }

    private void requestPhoneListener() {
    }

    private void pausePodcastOnCast() {
    }


    /**
     * Removes whichever network listener the API level uses and clears the flag; calling it when
     * nothing is registered does nothing.
     */
    private void unregisterBroadcastReciever() {
        if (isBroadcastRegister) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (mConnectionStateMonitor != null) {
                    mConnectionStateMonitor.disable(this);
                }

            } else {
                unregisterReceiver(connectionBroadcastReceiver);
            }
            isBroadcastRegister = false;
        }
    }


    /**
     * Registers the network listener for this API level at most once; the Lollipop-and-later
     * monitor object is reused across enable and disable cycles.
     */
    private void registerBroadcastReciever() {
        if (!isBroadcastRegister) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mConnectionStateMonitor == null)
                    mConnectionStateMonitor = new ConnectionStateMonitor();

                mConnectionStateMonitor.enable(this);

            } else {
                registerReceiver(connectionBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }


            isBroadcastRegister = true;
        }
    }

    /**
     * The flag makes repeat calls harmless, so every path that may start podcast playback can call
     * this.
     */
    private void registerSeekBroadcastReciever() {
        if (!isSeekRegister) {
            registerReceiver(seekBroadcastReceiver, new IntentFilter(PODCAST_RECIEVER));
            isSeekRegister = true;
        }
    }

    private void unregisterSeekBroadcastReceiver() {
        if (isSeekRegister) {
            unregisterReceiver(seekBroadcastReceiver);
            isSeekRegister = false;
        }
    }

    /**
     * Creates the media session and its controller once per service instance; later calls only
     * reactivate it. Hardware and system media buttons arrive in the callback below and are routed
     * to the same helpers the intent commands use.
     */
    private void initMediaSession() {

        if (mSession == null) {
            ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonReceiver);
            PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mSession = new MediaSessionCompat(this, "RadioService");
            mController = new MediaControllerCompat(this, mSession);
            mSession.setCallback(new MediaSessionCompat.Callback() {

                @Override
                public void onPlay() {
                    super.onPlay();
                    Log.e("RadioService", "onPlay from remote");


                    switch (radioPlayer.getPlaybackType()){
                        case PLAYBACK_PODCAST:
                            if ( radioPlayer.getStationJsonObject() != null) {
                                try {
                                    playPodcastServiceCall(new JSONObject( radioPlayer.getStationJsonObject().toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            break;
                        case PLAYBACK_RADIO:
                            if ( radioPlayer.getStationJsonObject() != null) {
                                playRadioServiceCall( radioPlayer.getStationJsonObject().toString());
                            }
                            break;
                        case PLAYBACK_TRACK:

                            break;
                    }
                }

                @Override
                public void onPause() {
                    super.onPause();
                    Log.e("RadioService", "onPause from remote");
                    pauseStop();
                }

                // Pause and stop share one path; radio has no pause here, so pausing from a
                // headset stops the stream and tears down its network listener.
                private void pauseStop() {
                    switch (radioPlayer.getPlaybackType()){
                        case PLAYBACK_PODCAST:
                                pausePodCastServiceCall();
                            break;
                        case PLAYBACK_RADIO:
                            stopRadioServiceCall();

                            break;
                        case PLAYBACK_TRACK:

                            break;
                    }
                }

                @Override
                public void onStop() {
                    super.onStop();
                    Log.e("RadioService", "onStop from remote");
                    pauseStop();
                }

                @Override
                public void onCustomAction(String action, Bundle extras) {
                    super.onCustomAction(action, extras);
                    Log.e("RadioService", "onCustomAction");


                }

            });
        }

        // Re-applied on every onStartCommand, so the session stays active and keeps receiving
        // media buttons after a restart.
        mSession.setActive(true);
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

    }


    /**
     * Builds the standard notification action for the play or pause button. Play actions carry the
     * current station JSON, so getStationJsonObject must be non-null for them. Request code 1 with
     * FLAG_UPDATE_CURRENT matches the play intent in buildNotification, because PendingIntent
     * identity ignores extras, so both resolve to one PendingIntent with the newest extras.
     */
    private NotificationCompat.Action generateAction(int icon, String title, String intentAction) {

        Intent intent = new Intent(getApplicationContext(), RadioService.class);
        intent.setAction(intentAction);

        if (intentAction.equals(SERVICE_PLAY)) {
            intent.putExtra(STATION_JSON, radioPlayer.getStationJsonObject().toString());
        }else if(intentAction.equals(SERVICE_PODCAST_PLAY)){
            intent.putExtra(PODCAST_JSON, radioPlayer.getStationJsonObject().toString());
        }else if(intentAction.equals(SERVICE_TRACK_PLAY)){
            intent.putExtra(TRACK_JSON, radioPlayer.getStationJsonObject().toString());
        }


        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Kept as fields because the Glide callback below reads them after buildNotification returns,
     * so it always sees the values from the latest build.
     */
    private String songTitle="";
    private String songArtist="";
    /**
     * Rebuilds the whole foreground notification from scratch; title is "Pause" while playing and
     * "Play" while stopped. The optional bundle holds cover, artist and title and is supplied only
     * by metadata updates. It must run on the main thread, which DisplayNotification guarantees by
     * posting to the main looper.
     */
    private void buildNotification(int playIcon, String title, String intentAction, Bundle... bundle) throws JSONException {


        Intent playIntent;
        Intent mainIntent = new Intent(this, Desing.isTabletDevice()?TabletMainActivity.class:PhoneMainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        customView = new RemoteViews(getPackageName(), R.layout.notification_layout_normal);
        bigViews = new RemoteViews(getPackageName(), R.layout.notification_layout_expanded);
        // Before Android O the channel id is unused and stays empty; from O on, the helper
        // supplies the radio and podcast channel.
        String my_channel_id = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            my_channel_id = MyNotificationHelper.getInstance().getChannelID(MyNotificationHelper.ChannelType.RadioPodcast,this);
        }
        builder = new NotificationCompat.Builder(this, my_channel_id);
        builder.setSmallIcon(MyNotificationHelper.getInstance().getSmallIconImageNotification())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentIntent(PendingIntent.getActivity(this,0,mainIntent,PendingIntent.FLAG_CANCEL_CURRENT))
                .setColor(Color.parseColor(Desing.getDesingColor("top_bar_color")));
        builder.setCustomContentView(customView);
        builder.setCustomBigContentView(bigViews);

        songTitle = getString(R.string.app_name);
        songArtist = getString(R.string.app_name);

        // Picks the two text lines by playback type. Podcasts show the app name over the episode
        // name, falling back to channel_name. Radio uses the passed bundle, otherwise the session
        // extras stored by the last metadata update, otherwise the app name twice. Tracks show
        // artist_name on the first line and song_name on the second.
        switch (radioPlayer.getPlaybackType()){
            case PLAYBACK_PODCAST:
                songTitle = getString(R.string.app_name);
                String radioTitle="";
                try {
                    if(radioPlayer.getStationJsonObject().has("name"))
                        radioTitle = radioPlayer.getStationJsonObject().getString("name");
                    else
                        radioTitle = radioPlayer.getStationJsonObject().getString("channel_name");
                }catch (JSONException e){
                    e.printStackTrace();
                }

                songArtist = radioTitle;

                setTitleAndTextInNotification(getString(R.string.app_name), radioTitle);
                break;
            case PLAYBACK_RADIO:
                if(bundle!=null && bundle.length>=1){
                    songTitle = bundle[0].getString("title", "");
                    songArtist = bundle[0].getString("artist", "");
                    setTitleAndTextInNotification(songTitle, songArtist);
                    break;
                }
                try {
                    if (mController != null && mController.getExtras() != null && mController.getExtras().containsKey("title")) {
                        songTitle = mController.getExtras().getString("title", "");
                        songArtist = mController.getExtras().getString("artist", "");
                    }

                    setTitleAndTextInNotification(songTitle, songArtist);

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case PLAYBACK_TRACK:

                songTitle = radioPlayer.getStationJsonObject().getString("artist_name");
                songArtist = radioPlayer.getStationJsonObject().getString("song_name");

                setTitleAndTextInNotification(radioPlayer.getStationJsonObject().getString("artist_name"), radioPlayer.getStationJsonObject().getString("song_name"));
                break;
        }



        // A playing notification also publishes metadata and STATE_PLAYING to the media session
        // with high priority; a stopped one clears the session metadata and drops to low priority.
        if (title.equals("Pause")){
            updateMediaSessionWithMetaData(songTitle, songArtist, null);
            builder.setPriority(Notification.PRIORITY_HIGH);
        } else{
            this.pauseMediaSessionWithMetaData();
            builder.setPriority(Notification.PRIORITY_LOW);
        }

        customView.setImageViewResource(R.id.status_bar_play, playIcon);
        bigViews.setImageViewResource(R.id.status_bar_play, playIcon);


        // Same target as generateAction, attached to the custom layouts' play button so both the
        // layout button and the action button send the identical command.
        playIntent = new Intent(getApplicationContext(), RadioService.class);
        playIntent.setAction(intentAction);

        if (intentAction.equals(SERVICE_PLAY)) {
            playIntent.putExtra(STATION_JSON, radioPlayer.getStationJsonObject().toString());
        }else if(intentAction.equals(SERVICE_PODCAST_PLAY)){
            playIntent.putExtra(PODCAST_JSON, radioPlayer.getStationJsonObject().toString());
        }else if(intentAction.equals(SERVICE_TRACK_PLAY)){
            playIntent.putExtra(TRACK_JSON, radioPlayer.getStationJsonObject().toString());
        }

        PendingIntent pendingPlayIntent = PendingIntent.getService(getApplicationContext(), 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        customView.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);


        try {
            builder.addAction(generateAction(playIcon, title, intentAction));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Read back by the Picasso target to decide whether the re-posted notification must stay
        // ongoing.
        Bundle extras = new Bundle();
        extras.putString("title", title);
        builder.setExtras(extras);


        // The collapse button sends STOP_SELF, which runs the full onDestroy teardown.
        Intent closeIntent = new Intent(this, RadioService.class);
        closeIntent.setAction(STOP_SELF);

        PendingIntent stopIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);


        customView.setOnClickPendingIntent(R.id.status_bar_collapse, stopIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, stopIntent);


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(RadioService.this);
        Notification notification = builder.build();

        // Removes any notification already posted by this app before startForeground posts the new
        // one under NOTIFICATION_ID.
        notificationManager.cancelAll();

        // Only radio consults the station's artist_thumb_status; for other types covers are always
        // allowed, though they load only when a bundle is passed.
        boolean isArtistThumbVisible = true;
        if(radioPlayer.getPlaybackType()== RadioPlayer.Playback.PLAYBACK_RADIO){
            if(willShowThumbnailArtist() != Channel.ArtistThumbStatus.Show)
                isArtistThumbVisible = false;
        }

        if (bundle != null && bundle.length >= 1 && isArtistThumbVisible) {

            // A non-empty cover is loaded three times: once per layout through NotificationTarget,
            // which re-posts NOTIFICATION_ID when the bitmap is ready, and once as a plain bitmap
            // for the media session's album art. An empty cover sets the launcher icon in both
            // layouts.
            if (!bundle[0].getString("cover", "").equals("")) {

                NotificationTarget notificationTarget = new NotificationTarget (
                        this,
                        customView,
                        R.id.status_bar_album_art,
                        notification,
                        NOTIFICATION_ID);
                Glide.with(this)
                        .load(bundle[0].getString("cover", ""))
                        .asBitmap()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(notificationTarget );

                NotificationTarget bigNotificationTarget = new NotificationTarget (
                        this,
                        bigViews,
                        R.id.status_bar_album_art,
                        notification,
                        NOTIFICATION_ID);
                Glide.with(this)
                        .load(bundle[0].getString("cover", ""))
                        .asBitmap()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(bigNotificationTarget );




                Glide
                        .with( this )
                        .load( bundle[0].getString("cover", "") )
                        .asBitmap()
                        .into( new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady( Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation ) {
                                // Runs after the load completes, so it re-checks the captured
                                // label and only a still-playing build attaches the art; otherwise
                                // the session is put back in its paused, empty state.
                                if (title.equals("Pause")){
                                    updateMediaSessionWithMetaData(songTitle, songArtist, resource);
                                } else{
                                    RadioService.this.pauseMediaSessionWithMetaData();
                                }
                            }

                        } );





            }
            else {	//cover is not provided set the default logo to cover
                customView.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);
                bigViews.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);
            }

        }


        // Posts the notification immediately with placeholder art; the Glide targets above update
        // it once images arrive.
        startForeground(NOTIFICATION_ID, notification);


    }

    /**
     * Publishes title and artist to the media session with fixed values for album, duration 100,
     * track 1 of 1 and genre RADIO, adds art only when a bitmap is given, and marks the state as
     * playing. It does nothing once mSession is null.
     */
    private void updateMediaSessionWithMetaData(String title, String artist, Bitmap image) {
        if (mSession == null)
            return;

        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder()		//Define the metadata that need to Show
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 100)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1)
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "RADIO");

        if(image != null){
            metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, image);
        }

        mSession.setMetadata(metaBuilder.build());
        setPlayBackState(PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Position and speed are always 1 regardless of real progress; mSession must be non-null,
     * which both callers check before calling.
     */
    private void setPlayBackState(int state) {
        mSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(state, 1, 1)
                        .setActions(
                                PlaybackStateCompat.ACTION_PLAY |
                                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                        .build());
    }



    /**
     * Empty metadata clears title and art from lock-screen and system media controls while showing
     * the paused state.
     */
    private void pauseMediaSessionWithMetaData() {


        if (mSession == null)
            return;

        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();	//Define the metadata that need to Show
        mSession.setMetadata(metaBuilder.build());
        setPlayBackState(PlaybackStateCompat.STATE_PAUSED);
    }


    /**
     * Defaults to Show and only changes when the current station JSON has artist_thumb_status; a
     * parse or mapping failure also leaves Show.
     */
    private Channel.ArtistThumbStatus willShowThumbnailArtist(){
        Channel.ArtistThumbStatus artistThumbStatus = Channel.ArtistThumbStatus.Show;

        try {
            if (radioPlayer.getStationJsonObject() != null) {

                    JSONObject jsonObject = radioPlayer.getStationJsonObject();
                    if (jsonObject.has("artist_thumb_status")) {
                        artistThumbStatus = CommonCode.getInstance().getArtistThumbStatus(jsonObject.getString("artist_thumb_status"));
                    }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return  artistThumbStatus;

    }


    /**
     * Writes both lines into both layouts together so the collapsed and expanded notifications
     * never show different text.
     */
    private void setTitleAndTextInNotification(String songTitle, String songArtist){
        if(customView!=null && bigViews!=null){
            customView.setTextViewText(R.id.status_bar_track_name, songTitle);
            bigViews.setTextViewText(R.id.status_bar_track_name, songTitle);
            customView.setTextViewText(R.id.status_bar_artist_name, songArtist);
            bigViews.setTextViewText(R.id.status_bar_artist_name, songArtist);



        }
    }


    /**
     * Ducking lowers the volume and remembers whether lowVolume reported a change; a later full
     * gain restores the volume only in that case. Permanent loss stops playback and flips the
     * session and notification to stopped, while transient losses are only logged.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN:
                Log.i(TAG, "AUDIOFOCUS_GAIN");
                if (isVolumeDown) {
                    radioPlayer.highVolume();
                }
                isVolumeDown = false;
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");

                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE");

                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                isVolumeDown = radioPlayer.lowVolume();

                Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.i(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");

                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                radioPlayer.stopPlayback();
                transportControl.stop();
                displayNotification.stopPlayNotification();

                Log.i(TAG, "AUDIOFOCUS_LOSS");
                break;

            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                Log.i(TAG, "AUDIOFOCUS_REQUEST_FAILED");

                break;

            default:

                break;
        }

    }

    /**
     * From Android O the request uses media and music attributes and accepts delayed gain; older
     * versions use the stream-based call. The result code is not checked either way.
     */
    private void requestAudioFocus() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build())
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build());

        } else {

            audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }


    }


    /**
     * Gives focus back with a request built the same way as in requestAudioFocus; on Android O and
     * later any exception is logged so teardown continues.
     */
    private void cancelAudioFocus() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                audioManager.abandonAudioFocusRequest(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(this)
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            audioManager.abandonAudioFocus(this);

        }

    }


    /**
     * Network callback for Lollipop and later that watches cellular and Wi-Fi networks; every
     * availability change goes through updateAfterNetworkChange, which only acts when no
     * connection remains.
     */
    @TargetApi(21)
    public class ConnectionStateMonitor extends ConnectivityManager.NetworkCallback {

        NetworkRequest networkRequest = null;

        public ConnectionStateMonitor() {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // Adding both transport types means a network matches when it uses either of them.
                networkRequest = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build();
            }

        }

        /**
         * Registers this callback with the system; unregisterBroadcastReciever calls disable with
         * the same instance so the pair stays balanced.
         */
        public void enable(Context context) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            connectivityManager.registerNetworkCallback(networkRequest, this);


        }

        public void disable(Context context) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(this);
        }

        @TargetApi(15)
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            updateAfterNetworkChange(RadioService.this);
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            updateAfterNetworkChange(RadioService.this);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            updateAfterNetworkChange(RadioService.this);
        }
    }


    /**
     * Only live radio reacts to connectivity. When no network is connected the player records
     * TYPE_NONE, stops the stream and sets the static RadioPlayer flag so the stop is known to be
     * network-caused; a reconnect does nothing here.
     */
    private void updateAfterNetworkChange(Context context){

        if(radioPlayer.getPlaybackType()!= RadioPlayer.Playback.PLAYBACK_RADIO)
            return;

        if (!DeprecateHelper.isNetworkConnected(context)) {
            Log.d(TAG, "disconnected");
            radioPlayer.setCurrentConnectionType(ConnectivityManager.TYPE_NONE);
            radioPlayer.stopRadio();
            RadioPlayer.isRadioStopDueToNetworkError = true;

        }

    }



    /**
     * Wraps the media controller's transport controls; every call goes through only while
     * isEnabled is true, and the field starts false.
     */
    private class TransportControl {
        boolean isEnabled = false;


        void play() {
            if(isEnabled)
            mController.getTransportControls().play();

        }

        void stop() {
            if(isEnabled)
            mController.getTransportControls().stop();

        }

        void customAction(String action, Bundle bundle) {
            if(isEnabled)
            mController.getTransportControls().sendCustomAction(action,bundle);
        }
    }

    /**
     * Builds notifications on the main looper so player and Cast callbacks from any thread rebuild
     * them one at a time and in the order requested.
     */
    private class DisplayNotification {
        Handler mainHandler = new Handler(Looper.getMainLooper());


        /**
         * Posts a "Pause" notification whose button sends the stop or pause action for the current
         * playback type; radio uses SERVICE_STOP because the live stream is not paused.
         */
        void showPlayNotification() {
            Log.e("RadioService", "showPlayNotification");

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    String action = null;
                    try {
                        switch (radioPlayer.getPlaybackType()){
                            case PLAYBACK_PODCAST:
                                action = SERVICE_PODCAST_PAUSE;
                                break;
                            case PLAYBACK_RADIO:
                                action = SERVICE_STOP;
                                break;
                            case PLAYBACK_TRACK:
                                action = SERVICE_TRACK_PAUSE;
                                break;
                        }

                        buildNotification(android.R.drawable.ic_media_pause, "Pause", action);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mainHandler.post(myRunnable);


        }

        /**
         * Posts a "Play" notification whose button sends the matching play action, which carries
         * the current JSON so a tap can restart the same item.
         */
        void stopPlayNotification() {
            Log.e("RadioService", "stopPlayNotification");

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    String action = null;
                    try {
                        switch (radioPlayer.getPlaybackType()){
                            case PLAYBACK_PODCAST:
                                action = SERVICE_PODCAST_PLAY;
                                break;
                            case PLAYBACK_RADIO:
                                action = SERVICE_PLAY;
                                break;
                            case PLAYBACK_TRACK:
                                action = SERVICE_TRACK_PLAY;
                                break;
                        }
                        buildNotification(android.R.drawable.ic_media_play, "Play", action);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mainHandler.post(myRunnable);

        }

        /**
         * Stores the bundle as session extras at once on the caller's thread, then queues a
         * rebuild that always uses the pause icon and SERVICE_STOP, since metadata only arrives
         * while radio is playing.
         */
        void customActionUpdateNotification(String action, Bundle bundle) {
            Log.e("RadioService", "customActionUpdateNotification");
            mSession.setExtras(bundle);
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {

                    try {
                        buildNotification(android.R.drawable.ic_media_pause, "Pause", SERVICE_STOP, bundle);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mainHandler.post(myRunnable);

        }

    }


    /**
     * Mirrors the Cast player's state onto radioPlayer, the UI broadcasts, the media session and
     * the notification. It reads the current session directly, and any exception, such as the
     * session having gone, is swallowed with no effect.
     */
    private void onStatusUpdatedOLD(){


        try {
            int playerState = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getPlayerState();
            int idleReason = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getIdleReason();

            switch (playerState) {
                case MediaStatus.PLAYER_STATE_UNKNOWN:

                    break;
                case MediaStatus.PLAYER_STATE_IDLE:

                    switch (idleReason) {
                        // A cancelled remote item counts as a full stop: flags cleared, the radio
                        // timer stopped, and the UI shown its play button.
                        case MediaStatus.IDLE_REASON_CANCELED:
                            transportControl.stop();
                            displayNotification.stopPlayNotification();
                            radioPlayer.setIsPlaying(false);
                            radioPlayer.setIsPause(false);




                            if ( radioPlayer.getPlaybackType()== RadioPlayer.Playback.PLAYBACK_RADIO) {
                                radioPlayer.stopTimer();
                            }

                            resetPlayButtonToPlay();

                            Log.d("","");
                            break;

                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            Log.d("","");
                            break;

                        case MediaStatus.IDLE_REASON_ERROR:
                            Log.d("","");
                            break;
                        // A finished item only matters for podcasts, where the episode ended; live
                        // radio ignores it.
                        case MediaStatus.IDLE_REASON_FINISHED:

                            if(radioPlayer.getPlaybackType()!= RadioPlayer.Playback.PLAYBACK_PODCAST) {
                                Log.d("","");
                                break;
                            }

                            transportControl.stop();
                            displayNotification.stopPlayNotification();
                            resetPlayButtonToPlay();

                            radioPlayer.setIsPlaying(false);
                            radioPlayer.setIsPause(false);
                            radioPlayer.setIsBuffering(false);

                            stopSeekHandler();
                            Log.d("","");

                            break;
                        case MediaStatus.IDLE_REASON_NONE:
                            Log.d("","");
                            break;
                        default:
                            break;
                    }
                    break;
                // Remote playback started: the notification switches to pause, the player is
                // marked playing, and radio starts its timer while a podcast starts its seek
                // receiver and progress loop.
                case MediaStatus.PLAYER_STATE_PLAYING:
                    transportControl.play();
                    displayNotification.showPlayNotification();

                    radioPlayer.setIsBuffering(false);
                    radioPlayer.setIsPlaying(true);

                    if (radioPlayer.getPlaybackType()== RadioPlayer.Playback.PLAYBACK_RADIO) {
                        radioPlayer.startTimer();
                    }else if (radioPlayer.getPlaybackType()== RadioPlayer.Playback.PLAYBACK_PODCAST){
                        registerSeekBroadcastReciever();
                        startSeekHandler();
                    }

                    resetPlayButtonToPause();
                    break;
                // A paused remote item shows the play state; only podcasts record the pause and
                // stop their progress loop.
                case MediaStatus.PLAYER_STATE_PAUSED:
                    transportControl.stop();
                    displayNotification.stopPlayNotification();
                    radioPlayer.setIsPlaying(false);
                    resetPlayButtonToPlay();

                    if (radioPlayer.getPlaybackType()== RadioPlayer.Playback.PLAYBACK_PODCAST) {
                        radioPlayer.setIsPause(true);
                        stopSeekHandler();
                    }
                    break;
                // Buffering on the receiver sends the same code 1 the local player sends in
                // onPrepeard, so the UI treats both alike.
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    radioPlayer.setIsBuffering(true);

                    if ( radioPlayer.getPlaybackType()== RadioPlayer.Playback.PLAYBACK_RADIO) {
                        bufferIntent.putExtra("buffering", 1);
                        sendBroadcast(bufferIntent);
                    } else if ( radioPlayer.getPlaybackType()== RadioPlayer.Playback.PLAYBACK_PODCAST) {
                        podcastBufferIntent.putExtra("podcastBuffer", 1);
                        sendBroadcast(podcastBufferIntent);
                    }
                    break;
                case MediaStatus.PLAYER_STATE_LOADING:

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }


    }




}
