/*
 * Turns an intent carrying a notification's title and body into an activity launch, on the
 * IntentService worker thread. If the "isRunning" extra is true, it opens the tablet or phone main
 * activity, chosen by device type. Otherwise it opens the splash activity. Title and body are
 * passed on unchanged.
 */
package com.dorvanix.unicornradio.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.SplashActivity;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.dataclass.Desing;

public class PendingIntentService extends IntentService {

    public PendingIntentService() {
        super("com.dorvanix.dorvanix283");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without both a title and a body are dropped silently.
        if (intent.getExtras() != null && intent.hasExtra("body") && intent.hasExtra("title")) {
            boolean isApplicationRunning = intent.getBooleanExtra("isRunning", false);
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("body");

            Intent notificationIntent = new Intent(this, isApplicationRunning ? Desing.isTabletDevice() ? TabletMainActivity.class : PhoneMainActivity.class : SplashActivity.class);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("body", content);

            // NEW_TASK is required when starting an activity from a service context.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(notificationIntent);
        }
    }

}
