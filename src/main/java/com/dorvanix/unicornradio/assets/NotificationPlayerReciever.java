/*
 * Turns notification button broadcasts into commands for NewRadioService: the STOP action becomes
 * ACTION_RADIO_STOP and PLAY becomes ACTION_RADIO_RESUME, each sent through startService with the
 * image URL, current song and radio subdomain extras copied across.
 */
package com.dorvanix.unicornradio.assets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvanix.unicornradio.NewRadioService;

public class NotificationPlayerReciever extends BroadcastReceiver {
    /**
     * Broadcasts must carry these exact action strings, because onReceive compares them with
     * equals.
     */
    public static final String OPEN = "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.OPEN";
    public static final String STOP = "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.STOP";
    public static final String PLAY = "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.PLAY";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing key falls back to an empty string, so the service gets all three extras in
        // every forwarded intent.
        String imageUrl = intent.getExtras().getString("imageUrl", "");
        String currentSong = intent.getExtras().getString("currentSong", "");
        String radioSubdomain = intent.getExtras().getString("radioSubdomain", "");

        // OPEN, or any other action, matches neither branch, so nothing is started.
        if (intent.getAction().equals(STOP)) {
            Log.d("PlayerNotification", "Pause pressed");
            // ask the service to stop the radio.
            Intent mIntent = new Intent(context, NewRadioService.class);
            mIntent.putExtra("imageUrl", imageUrl);
            mIntent.putExtra("currentSong", currentSong);
            mIntent.putExtra("radioSubdomain", radioSubdomain);
            mIntent.setAction(NewRadioService.ACTION_RADIO_STOP);
            // The service reads the action set above to decide whether to stop or resume.
            context.startService(mIntent);
        } else if (intent.getAction().equals(PLAY)) {
            Log.d("PlayerNotification", "Play pressed");
            // ask the service to resume the radio.
            Intent mIntent = new Intent(context, NewRadioService.class);
            mIntent.putExtra("imageUrl", imageUrl);
            mIntent.putExtra("currentSong", currentSong);
            mIntent.putExtra("radioSubdomain", radioSubdomain);
            mIntent.setAction(NewRadioService.ACTION_RADIO_RESUME);
            context.startService(mIntent);
        }
    }
}
