/*
 * Declares a started, non-bound Android service for radio playback that also receives the player's
 * listener callbacks. Clients reach it through start intents: onBind returns null so nothing can
 * bind, and onStartCommand returns START_NOT_STICKY so the system does not recreate it after
 * killing it. The public static isPlaying flag and the two action strings are the members other
 * classes can read. The handler, image target, phone-state listener and audio-focus listener are
 * kept in fields so each object lasts as long as the service.
 */
package com.dorvanix.unicornradio;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;

import com.dorvanix.unicornradio.assets.RadioPlayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRadioService extends Service implements RadioPlayer.Listeners {
    boolean clearNotification;
    /**
     * Static, so it is one process-wide value shared by every instance and readable without a
     * reference to the service.
     */
    public static boolean isPlaying =false;
    public static final String ACTION_RADIO_RESUME ="com.unicornradio.almasaaradio.NewRadioService.action.RESUME_RADIO";
    public static final String ACTION_RADIO_STOP ="com.unicornradio.almasaaradio.NewRadioService.action.STOP_RADIO";
    /**
     * Bound to the main looper, so a message posted from any thread is handled on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Picasso keeps only a weak reference to a Target, so holding it in a field stops it from
     * being garbage collected before a load completes.
     */
    private Target picassTarget  = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

        }
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    } ;
    /**
     * The state argument carries TelephonyManager call-state constants such as idle, ringing or
     * off-hook.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener(){

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

        }


    };
    /**
     * focusChange arrives as AudioManager constants such as AUDIOFOCUS_GAIN or
     * AUDIOFOCUS_LOSS_TRANSIENT.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {


        }
    };



    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // With a null binder, a bindService call gets no interface, so the service can only be
        // driven by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int i, int startId) {
        // If the process is killed after this returns, the service is not restarted until a new
        // start request arrives.
        return Service.START_NOT_STICKY;
    }
    private void updateNewMetaData(JSONObject jsonMetaData) throws JSONException {



    }
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);

    }

    /////////////////////////////////////////////////////
    //                                                ///
    //////////////////PLAYER COMMANDS///////////////////
    private void createMediaPlayerIfNeeded() {

    }
    private void resetButtonPlayStopBroadcast() {

    }

    public void initMediaSession() {

    }

    private void sendErrorBroadcast() {

    }

    private void sendBufferingBroadcast() {

    }

    private void sendBufferCompleteBroadcast() {

    }

    private void playCast() {

    }

    private void stopCast() {

    }





    private void removePlayerUtils() {

    }


    public void initRemoteControlClient() {

    }
    public void playRadio(Intent intent){

    }
    public void resumeRadio(Intent intent){

    }
    public void stopRadio(Intent intent){

    }
    public void initPlayerNotification(String bigText, String contentTitle, String contentText, int state,String urlString) {

    }
    private void buildNotification(int smallIcon, String ticker, String contentTitle, String... contentText) {

    }
    /*************************************PLAYER CALLBACKS*****************************************/
    @Override
    public void onPrepeard() {

    }

    @Override
    public void onPrepeardInterrupted(RadioPlayer.InterupType interuptType) {

    }

    @Override
    public void onPlayerError(RadioPlayer.MessageType messageType) {

    }

    @Override
    public void onStartPlayed() {

    }


}
