/*
 * Drives playback of one playlist at a time as a process-wide singleton that holds the current
 * playlist model, the selected track index and a shuffle flag. Each pick writes isPlaying flags
 * straight onto the shared song and playlist models, so list views can read them. Play, pause and
 * resume go to a connected Cast session's remote media client when one exists, and to the local
 * TrackPlayer otherwise. Each pause or resume then restarts the notification service. A call-state
 * listener stops and later resumes local playback, and the Cast status callback advances to the
 * next track when remote playback finishes. synClass must run before Cast can be used, because
 * castContext stays null until then.
 */
package com.dorvanix.unicornradio.playlist;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.dorvanix.unicornradio.NewRadioService;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.Logy;
import com.dorvanix.unicornradio.playlist.player.TrackNotification;
import com.dorvanix.unicornradio.playlist.player.TrackPlayer;

import java.util.ArrayList;
import java.util.Random;

/**
 * Created eagerly when the class loads. The constructor builds the local TrackPlayer and the media
 * session from the application context, so the first getInstance call depends on AppController
 * being ready.
 */
@SuppressWarnings("WeakerAccess")
public class PlaylistPlayerManager {

    public static final String SERVICE_TRACK_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PLAY";
    public static final String SERVICE_TRACK_PAUSE = "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PAUSE";
    /**
     * Sent as the notification service action after a pause, so the notification offers Play; the
     * PAUSE variant below is sent while a track plays.
     */
    public static final String DISPLAY_SERVICE_TRACK_PLAY = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAYLIST_DISPLAY";
    public static final String DISPLAY_SERVICE_TRACK_PAUSE = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAYLIST_DISPLAY_PAUSE";
    public static final String START_PLAYLIST = "com.dorvanix.dorvanix.RadioService.SERVICE_PLAYLIST_START";
    private static final String TAG = "PlaylistPlayerManager";
    private static PlaylistPlayerManager ourInstance = new PlaylistPlayerManager();
    ArrayList<PlaylistModel> playlistModels;
    /**
     * Set by playPausePlaylist and playPlaylistWith and cleared by stopAllAndReset.
     * getSongFromPlaylist and isShuffleOnInCurrent read it.
     */
    private boolean isShuffle = false;
    /**
     * Index into mCurrentPlayingPlaylist.arrayTracks of the selected track, where -1 means none is
     * chosen yet. pauseSong, resumeSong and displayNotification index the list with it directly,
     * so it must point at a real track whenever they run.
     */
    private int lastPlayingPosition = 0;
    /*Tracking media controller player playing or not */
    private RemoteMediaClient.Callback callbackRemoteMediaClient = new RemoteMediaClient.Callback() {
        // Forwards every remote status change to onStatusUpdatedOLD, which turns the Cast player
        // state into session transport calls or a next-track advance; the other overrides only
        // call super.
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
    private TelephonyManager telephonyManager;
    /**
     * True only when a ringing call stopped playback that was running, so the end of a call does
     * not restart a track the user paused.
     */
    private boolean isInterruptedByCall = false;
    /**
     * Registered through requestPhoneListener each time a new song starts, and removed by
     * stopAllAndReset.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            //Call incoming
            Log.v(TAG, "Starting CallStateChange");
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // Buffering counts as active too, so a call that arrives while a track loads
                    // still stops it. The session transport stop and the pause flag let the idle
                    // case below tell this stop apart.
                    if (mTrackPlayer.isPlaying() || mTrackPlayer.isBuffering()) {
                        mTrackPlayer.stopPlayback();
                        mController.getTransportControls().stop();
                        mTrackPlayer.setIsPause(true);
                        isInterruptedByCall = true;
                    }
                    break;
                // Resumes only when both the call flag and the player's pause flag are still set.
                // Clearing the flag afterwards stops a later idle event from restarting playback a
                // second time.
                case TelephonyManager.CALL_STATE_IDLE:
                    //Call ended, resume if the call interrupted playback
                    if (isInterruptedByCall && mTrackPlayer.isPause()) {
                        mTrackPlayer.startPlayback();
                        mTrackPlayer.setIsPause(false);
                        isInterruptedByCall = false;
                    }
                    break;
                // Other states, such as off-hook, leave playback as it is.
                default:
            }

        }

    };
    /**
     * The playlist whose tracks lastPlayingPosition indexes; the flags written through it land on
     * the same model objects the caller passed in.
     */
    private PlaylistModel mCurrentPlayingPlaylist;
    private MediaControllerCompat mController;
    private MediaSessionCompat mSession;
    private TrackPlayer mTrackPlayer;
    private TrackPlayerInterface mTrackPlayerInterface;
    /**
     * Null until synClass obtains the shared Cast context, so every Cast check tests it first and
     * playback falls back to the local player.
     */
    private CastContext castContext;

    public static PlaylistPlayerManager getInstance() {
        return ourInstance;
    }

    private PlaylistPlayerManager() {
        mTrackPlayer = new TrackPlayer(AppController.getInstance());
        initMediaSession();
        //To ger service for phone state listen
        telephonyManager = (TelephonyManager) AppController.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Pauses through the same path as the UI, then asks the listener to redraw, since the change
     * came from outside the screen.
     */
    public void pauseFromNotification() {
        pauseSong();
        if (mTrackPlayerInterface != null)
            mTrackPlayerInterface.onRefreshUI();
    }

    /**
     * Calls the listener's resetAll, not its onRefreshUI. Only stopAllAndReset uses it, after all
     * state is cleared.
     */
    private void onRefreshUI() {
        if (mTrackPlayerInterface != null)
            mTrackPlayerInterface.resetAll();
    }

    public void resumeFromNotification() {
        resumeSong();
        if (mTrackPlayerInterface != null)
            mTrackPlayerInterface.onRefreshUI();
    }

    /**
     * Copies the playing mark by index from the old model to the new one. Example: if old track 2
     * is playing, new track 2 is flagged. Both models need a current playlist, and the new one
     * needs at least as many tracks up to that index, or get throws.
     */
    void replaceThisInstanceWithThis(PlaylistModel playlistModel) {
        int count = 0;
        for (SongModel songModel : mCurrentPlayingPlaylist.arrayTracks) {
            if (songModel.isPlaying) {
                playlistModel.arrayTracks.get(count).isPlaying = true;
                break;
            }
            count++;
        }

        mCurrentPlayingPlaylist = playlistModel;
    }

    /**
     * Stores the UI listener and fetches the Cast context. If the fetch throws, the error is
     * printed, castContext keeps its previous value and playback stays local.
     */
    public void synClass(TrackPlayerInterface trackPlayerInterface) {
        this.mTrackPlayerInterface = trackPlayerInterface;
        // Initialize the Cast context
        try {
            castContext = CastContext.getSharedInstance(AppController.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps lastPlayingPosition, so toggling a playlist continues the same track rather than
     * restarting it.
     */
    public void playPausePlaylist(PlaylistModel playlistModel, boolean isShuffle) {
        this.isShuffle = isShuffle;
        mCurrentPlayingPlaylist = playlistModel;
        stopOrResumeThePlaylist();
    }

    private void stopOrResumeThePlaylist() {
        // The bounds check covers the -1 left by playPlaylistWith on an empty list and any index
        // past a shorter playlist; such calls only log.
        if (lastPlayingPosition < mCurrentPlayingPlaylist.arrayTracks.size() && lastPlayingPosition >= 0) {
            SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
            // The song's flag follows the playlist flag set by the caller, which decides between
            // resume and pause.
            songModel.isPlaying = mCurrentPlayingPlaylist.isPlaying;
            if (songModel.isPlaying) {
                resumeSong();
            } else {
                pauseSong();
            }
        } else {
            Logy.debugLog("Please check this developer(G) last POS" + lastPlayingPosition);
        }
    }

    public void playPlaylistWith(PlaylistModel playlistModel, boolean isShuffle) {
        this.isShuffle = isShuffle;
        mCurrentPlayingPlaylist = playlistModel;
        // With -1, a sequential pick lands on the first track (-1 + 1 = 0).
        lastPlayingPosition = -1;
        playSongNext();
    }

    private void playSongNext() {
        // An empty playlist plays nothing and leaves the position unchanged.
        if (mCurrentPlayingPlaylist.arrayTracks.isEmpty()) {
            return;
        }
        SongModel songModel = getSongFromPlaylist();
        // Clears the other tracks by case-insensitive name, so a track whose name equals the
        // chosen one keeps its flag.
        for (SongModel songModel1 : mCurrentPlayingPlaylist.arrayTracks) {
            if (!songModel1.songName.equalsIgnoreCase(songModel.songName)) {
                songModel1.isPlaying = false;
            }
        }
        playNewSong();
    }

    /**
     * Picks the next index, flags that song as playing and stores the index as the new position.
     */
    private SongModel getSongFromPlaylist() {
        int lpnew = lastPlayingPosition;
        int size = mCurrentPlayingPlaylist.arrayTracks.size();
        if (isShuffle) {
            // A single track can only repeat itself
            do {
                // Draws again until the index differs from the last one. Example: size 4, last 2 →
                // draws repeat until 0, 1 or 3. With size 1 the loop ends after one draw.
                Random rn = new Random();
                lpnew = rn.nextInt(size) + 0;
            } while (lpnew == lastPlayingPosition && size > 1);
        } else {
            lpnew++;
        }

        // Wraps out-of-range picks to 0. Sequential play from the last index (size - 1 + 1 = size)
        // therefore loops back to the first track.
        if (lpnew < 0 || lpnew >= size) {
            lpnew = 0;
        }

        SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lpnew);
        songModel.isPlaying = true;
        lastPlayingPosition = lpnew;
        return songModel;
    }

    //Check current 'PLAYING' playlist is equal to the parameter passed
    @SuppressWarnings("unused")
    public boolean isItPlaylistPlaying(PlaylistModel playlistModel) {
        // With no current playlist the answer is false; otherwise the playlist names are compared
        // case-insensitively.
        if (mCurrentPlayingPlaylist != null) {
            if (playlistModel.playlistName.equalsIgnoreCase(mCurrentPlayingPlaylist.playlistName)) {
                return true;
            }
        }
        return false;
    }

    boolean isplayliing() {
        // Needs a current playlist; it reads the field without a null check.
        return this.mCurrentPlayingPlaylist.isPlaying;
    }

    /**
     * Clears the play flags only; the player, the position and the playlist reference stay as they
     * are.
     */
    public void offLastPlaylist() {
        if (mCurrentPlayingPlaylist != null) {
            mCurrentPlayingPlaylist.isPlaying = false;
            for (SongModel int_track : mCurrentPlayingPlaylist.arrayTracks) {
                int_track.isPlaying = false;
            }
        }
    }

    public boolean isShuffleOnInCurrent(PlaylistModel playlistModel) {
        // True only when shuffle is on and the given playlist has the current playlist's name.
        if (mCurrentPlayingPlaylist != null && isShuffle) {
            return playlistModel.playlistName.equalsIgnoreCase(mCurrentPlayingPlaylist.playlistName);
        }
        return false;
    }
     /*Stop playback and reset all playlist state*/
     @SuppressWarnings("WeakerAccess")
    public void stopAllAndReset() {
         // Resets the position and shuffle before clearing both playlist references, so a later
         // start picks from the first track sequentially.
         lastPlayingPosition = -1;
         isShuffle = false;
         // currentPlaylistModel is a public field written elsewhere; its flags are cleared here as
         // well so its views stop showing a playing track.
         if (currentPlaylistModel != null) {
             currentPlaylistModel.isPlaying = false;
             for (SongModel int_track : currentPlaylistModel.arrayTracks) {
                 int_track.isPlaying = false;
             }
         }

         if (mCurrentPlayingPlaylist != null) {
             mCurrentPlayingPlaylist.isPlaying = false;
             for (SongModel int_track : mCurrentPlayingPlaylist.arrayTracks) {
                 int_track.isPlaying = false;
             }
         }
         currentPlaylistModel = null;
         mCurrentPlayingPlaylist = null;

         // Closes the local player, tells the UI to reset, and drops the call listener so calls no
         // longer touch the player. It then stops the notification service.
         if (mTrackPlayer != null)
             mTrackPlayer.closeAll();
         onRefreshUI();
         cancelPhoneListener();
         Intent serviceIntent = new Intent(AppController.getInstance(), TrackNotification.class);
         AppController.getInstance().stopService(serviceIntent);

     }

    /**
     * The track is read from mCurrentPlayingPlaylist, not from the playlistModel argument, which
     * only receives the resulting flag. Example: position 3 with last 3 while playing pauses, and
     * position 5 starts track 5 fresh.
     */
    public void playPausePlaylistSong(PlaylistModel playlistModel, int position) {

        SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(position);

        if (position == lastPlayingPosition) {
            //its same song
            songModel.isPlaying = !songModel.isPlaying;
            if (songModel.isPlaying) {
                resumeSong();
            } else {
                pauseSong();
            }
        } else {
            //its a new songs
            lastPlayingPosition = position;
            songModel.isPlaying = true;
            playNewSong();
        }

        // Runs after the play or pause call, so only the touched track keeps a flag.
        for (SongModel songModel1 : mCurrentPlayingPlaylist.arrayTracks) {

            if (!songModel1.songName.equalsIgnoreCase(songModel.songName)) {
                songModel1.isPlaying = false;
            }
        }
        // Mirrors the song's state onto both the current and the passed playlist model.
        mCurrentPlayingPlaylist.isPlaying = songModel.isPlaying;
        playlistModel.isPlaying = songModel.isPlaying;
    }

    /**
     * Clears every flag on the previous playlist first, so switching lists leaves no stale marks.
     * It then selects the given index and starts it as a new song.
     */
    public void playThisSongWithPlaylist(PlaylistModel clickedPlaylistModel, int songPosition) {
        if (mCurrentPlayingPlaylist != null) {
            mCurrentPlayingPlaylist.isPlaying = false;
            for (SongModel int_track : mCurrentPlayingPlaylist.arrayTracks) {
                int_track.isPlaying = false;
            }
        }
        mCurrentPlayingPlaylist = clickedPlaylistModel;
        mCurrentPlayingPlaylist.isPlaying = true;
        lastPlayingPosition = songPosition;
        SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);

        songModel.isPlaying = true;

        for (SongModel songModel1 : mCurrentPlayingPlaylist.arrayTracks) {
            if (!songModel1.songName.equalsIgnoreCase(songModel.songName)) {
                songModel1.isPlaying = false;
            }
        }
        playNewSong();
    }

    /**
     * RadioService is stopped every time, while the other two are stopped only when their static
     * isPlaying flag is set.
     */
    public void stopRadioAndPodCastService() {
        if (NewRadioService.isPlaying) {
            AppController.getInstance().stopService(new Intent(AppController.getInstance(), NewRadioService.class));
        }
        if (PodcastService.isPlaying) {
            AppController.getInstance().stopService(new Intent(AppController.getInstance(), PodcastService.class));
        }
        AppController.getInstance().stopService(new Intent(AppController.getInstance(), RadioService.class));

    }

    /*PlayNewSong (First time playing of a song from the list(use isPlaying parameter for listItem View)*/
    private void playNewSong() {
        // Registers the call listener, stops the other audio services and reports the view before
        // starting the track, so only one source plays.
        requestPhoneListener();
        stopRadioAndPodCastService();
        SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
        songModel.songViewPost(songModel.songID);
        // Cast is used only when a session exists and is connected; otherwise the local player
        // plays the song.
        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
            /*Play on Cast*/
            playOnCast(songModel);
        } else {
            /*Normal Play on this device*/
            mTrackPlayer.playTracks(songModel);// Start Music Player
        }

    }

    /*Play Next Song from the playlist list*/
    public void playNextSong() {
        playSongNext();
    }

    /*Pause the track play*/
    private void pauseSong() {
        // Without a current playlist nothing happens, and no notification is posted.
        if (mCurrentPlayingPlaylist == null)
            return;
        SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);

        songModel.isPlaying = false;
        mCurrentPlayingPlaylist.isPlaying = false;
        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
            pauseCast();
        } else {
            mTrackPlayer.pauseTrack();
        }
        // After pausing, the notification gets a play icon and the PLAY action.
        displayNotification(android.R.drawable.ic_media_play, "Play", DISPLAY_SERVICE_TRACK_PLAY);

    }

    /**
     * Restarts the notification service with the current song, artist and playlist image. A
     * missing image is sent as an empty extra rather than null.
     */
    private void displayNotification(int drawable, String play, String actionPlay) {
        if (mCurrentPlayingPlaylist == null)
            return;
        SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
        String imageURL = mCurrentPlayingPlaylist.playlistImage;

        Intent serviceIntent = new Intent(AppController.getInstance(), TrackNotification.class);
        serviceIntent.putExtra("song_name", songModel.songName);
        serviceIntent.putExtra("artist_name", songModel.artistName);
        serviceIntent.putExtra("song_file_url", imageURL == null ? "" : imageURL);
        serviceIntent.putExtra("icon", drawable);
        serviceIntent.putExtra("title", play);
        serviceIntent.setAction(actionPlay);
        AppController.getInstance().startService(serviceIntent);

    }

    /*Resume song play*/
    private void resumeSong() {
        if (mCurrentPlayingPlaylist == null)
            return;
        SongModel songModel = mCurrentPlayingPlaylist.arrayTracks.get(lastPlayingPosition);
        songModel.isPlaying = true;
        mCurrentPlayingPlaylist.isPlaying = true;
        if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected()) {
            resumeCast();
        } else {
            mTrackPlayer.resumeTrack();
        }
        displayNotification(android.R.drawable.ic_media_pause, "Pause", DISPLAY_SERVICE_TRACK_PAUSE);
    }

    public void onPlayerBuffering() {
        if (mTrackPlayerInterface != null)
            mTrackPlayerInterface.onPreparing();
    }

    /**
     * Besides telling the UI, this refreshes the notification with the pause icon once playback
     * really starts.
     */
    public void onStartPlayingSong() {
        if (mTrackPlayerInterface != null)
            mTrackPlayerInterface.onStartPlaying();
        displayNotification(android.R.drawable.ic_media_pause, "Pause", DISPLAY_SERVICE_TRACK_PAUSE);
    }

    public void onPlayingSongError(String message) {
        if (mTrackPlayerInterface != null)
            mTrackPlayerInterface.onPlayerError(message);
    }

    //When song has completed the track
    public void onSongCompleted() {
        // Advances with the same rule as playNextSong, random under shuffle or sequential with
        // wraparound, and then refreshes the UI.
        playSongNext();
        if (mTrackPlayerInterface != null) {
            mTrackPlayerInterface.onRefreshUI();
        }
    }
    //Play player on Chromecast
    private void playOnCast(SongModel songModel) {
        // The InterruptedException can only come from the one-second wait in prepareCast; it is
        // printed and the load is skipped.
        try {
            prepareCast(songModel);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    //Pause Cast playback
    private void pauseCast() {
        // Pauses the remote player only while it is playing, and resumeCast below plays it only
        // while it is not, so repeated calls do nothing.
        if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected() && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().pause();
        }
    }
    //Resume Cast playback
    private void resumeCast() {
        if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().isConnected() && !castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
        }
    }

    public void dummySeek() {
        mTrackPlayer.dummySeek();
    }

    //Play track when cast is stopped
    @SuppressWarnings("unused")
    public void serviceCastPlayStoped(long castMediaPlayPosition) {
        if (mTrackPlayer != null) {
            mTrackPlayer.playPodcastAfterCast(castMediaPlayPosition);
        }
    }

    public void serviceCastPlayStart() {
        // Moves the track to Cast only while the local player is playing; otherwise nothing is
        // sent.
        if (mTrackPlayer.isPlaying()) {
            try {
                prepareCast(mTrackPlayer.currentTrack);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void prepareCast(SongModel songModel) throws InterruptedException {
        //Stopping any existing media
        if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
            Thread.sleep(1000);
        }
        //sleeping for 1 second as it have take time to close the player
        mTrackPlayer.currentTrack = songModel;
        int position = mTrackPlayer.getPoscastPosition();
        mTrackPlayer.stopPocast();
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, songModel.songName);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, songModel.artistName);
        if (mCurrentPlayingPlaylist != null && mCurrentPlayingPlaylist.playlistImage != null && !mCurrentPlayingPlaylist.playlistImage.isEmpty()) {
            movieMetadata.addImage(new WebImage(Uri.parse(mCurrentPlayingPlaylist.playlistImage)));
        }
        MediaInfo mediaInfo = new MediaInfo.Builder(songModel.songURL).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(movieMetadata).setContentType("audio/mpeg").build();
        // Unregistering before registering keeps one copy of the callback. A duplicate would
        // handle each status twice, and a finished track would advance twice.
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().unregisterCallback(callbackRemoteMediaClient);
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().registerCallback(callbackRemoteMediaClient);

        // Autoplay starts the track once loaded. The position is taken as milliseconds by
        // setPlayPosition.
        MediaLoadOptions mediaLoadOptions = new MediaLoadOptions.Builder()
                .setAutoplay(true)
                .setPlayPosition(position)
                .build();
        castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().load(mediaInfo, mediaLoadOptions);
    }

    private void initMediaSession() {
        // The null check keeps one session for the process. Its controller is what the call
        // listener and the Cast status handler use to send play and stop.
        if (mSession == null) {
            ComponentName mediaButtonReceiver = new ComponentName(AppController.getInstance().getPackageName(), MediaButtonReceiver.class.getName());
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(mediaButtonReceiver);
            // FLAG_UPDATE_CURRENT keeps one media-button intent with request code 0, updating it
            // rather than adding another.
            PendingIntent mediaButtonReceiverIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mSession = new MediaSessionCompat(AppController.getInstance(), TAG, mediaButtonReceiver, mediaButtonReceiverIntent);
            mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                    | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
            mController = new MediaControllerCompat(AppController.getInstance(), mSession);

            mSession.setActive(true);
            // The callbacks only log, except onCustomAction, which stores the received extras on
            // the session.
            mSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    Log.e(TAG, "onPlay");
                }

                @Override
                public void onStop() {
                    super.onStop();
                    Log.e(TAG, "onStop");
                }

                @Override
                public void onCustomAction(String action, Bundle extras) {
                    super.onCustomAction(action, extras);
                    Log.e(TAG, "onCustomAction");
                    mSession.setExtras(extras);
                }
            });
        }
    }

    /**
     * Maps the remote state onto the session: playing sends play, while paused or a sender cancel
     * sends stop. Any exception, such as when no session is present, is caught and printed.
     */
    private void onStatusUpdatedOLD() {
        try {
            int playerState = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getPlayerState();
            int status = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getIdleReason();
            switch (playerState) {
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    //player is buffering the song
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    mController.getTransportControls().play();
                    break;
                case MediaStatus.PLAYER_STATE_IDLE:
                    //media playback has been stopped.
                    switch (status) {
                        case MediaStatus.IDLE_REASON_CANCELED:
                            //A sender requested a stop
                            mController.getTransportControls().stop();
                            break;
                        case MediaStatus.IDLE_REASON_ERROR:
                            //An unexpected player error occured.
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            //Something else started playing on the device.
                            Log.d("", "");
                            break;
                        // A finished remote track advances to the next one, which loads on Cast
                        // again through playNewSong while the session stays connected.
                        case MediaStatus.IDLE_REASON_FINISHED:
                            //Playback has completed.
                            playNextSong();
                            Log.d("", "");
                            break;
                        case MediaStatus.IDLE_REASON_NONE:
                            /** This is the initial state.*/
                            Log.d("", "");
                            break;
                        default:
                    }
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    mController.getTransportControls().stop();
                    break;
                case MediaStatus.PLAYER_STATE_LOADING:
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The UI listener set by synClass. onRefreshUI follows notification actions and song
     * completion, while resetAll follows a full reset.
     */
    public interface TrackPlayerInterface {
        void onPreparing();

        void onStartPlaying();

        void onRefreshUI();

        void onPlayerError(String message);

        void resetAll();
    }

    /**
     * Cleared here only by stopAllAndReset, which also resets the flags on its tracks.
     */
    public PlaylistModel currentPlaylistModel;

    private void requestPhoneListener() {
        @SuppressWarnings("deprecation")
        int events = PhoneStateListener.LISTEN_CALL_STATE;
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, events);
    }

    private void cancelPhoneListener() {
        // LISTEN_NONE stops all callbacks to this listener until the next new song registers it
        // again.
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

    }
}
