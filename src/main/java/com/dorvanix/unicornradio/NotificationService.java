/*
 * Receives Firebase Cloud Messaging tokens and data messages and turns each message into a system
 * notification. onNewToken subscribes the device to a topic built from the package name and posts
 * the token through CommonCode. onMessageReceived picks an image or a text notification by whether
 * the data holds "imageUrl", and passes along whether the app is already running. onCreate
 * prepares the Picasso instance and main-thread Handler that the image path uses to load its
 * picture after the notification is posted.
 */
package com.dorvanix.unicornradio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fcm.PendingIntentService;
import com.dorvanix.unicornradio.helper.DeprecateHelper;
import com.dorvanix.unicornradio.helper.MyNotificationHelper;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class NotificationService extends FirebaseMessagingService {
    private Picasso picasso;
    private Handler handler;
    /**
     * One-shot: each text notification's PendingIntent can fire only once.
     */
    private static final int PENDING_FLAG = PendingIntent.FLAG_ONE_SHOT;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("NEW_TOKEN",token);
       String topic = getPackageName();
        // The topic is "/topics/" followed by the package name and "_android".
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/"+topic + "_android");
       CommonCode.getInstance().postDevice(token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        picasso = Picasso.with(this);
        handler = new Handler(getMainLooper());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Computed once per message and used only to choose where a tap leads.
        boolean isRunning = DeprecateHelper.getInstance().isAppRunning(getApplicationContext());
        // Only data payload keys are read: title with imageUrl, or title with body.
        if (remoteMessage.getData().containsKey("imageUrl")) {
            displayImageNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("imageUrl"), isRunning);
        } else {
            displayTextNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), isRunning);
        }

    }

    private void displayImageNotification(
            final String title,
            String imageUrl,
            final boolean isRunning
    ) {
        // Left empty below Android O, where notification channels do not exist.
        String channelID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelID = MyNotificationHelper.getInstance().getChannelID( MyNotificationHelper.ChannelType.ImageNotification,this);
        }


        // An empty image URL ends here and no notification is shown.
        if (imageUrl.isEmpty()) {
            return;
        }
        // If the app is running, a tap opens the tablet or phone main activity; otherwise
        // SplashActivity starts it. CLEAR_TOP with SINGLE_TOP reuses an existing instance instead
        // of stacking a new one.
        Intent intent = new Intent(this, isRunning ? Desing.isTabletDevice() ? TabletMainActivity.class : PhoneMainActivity.class : SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.image_push_notification_layout);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous image notification's
        // intent, so only the newest tap target is live.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID)
                .setSmallIcon(MyNotificationHelper.getInstance().getSmallIconImageNotification())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentTitle(title)
                .setContent(remoteViews)
                .setChannelId(channelID)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        final Notification notification = builder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The fixed id 0 makes each image notification replace the previous one; it is posted
        // first with the still empty custom layout.
        notificationManager.notify(0, notification);
        final String finalImageUrl = imageUrl;
        // Picasso loads the image into imageView8 and re-notifies with id 0, the same id used
        // above, so the posted notification gains its picture once the download ends. Posting to
        // the main-looper handler makes the load start on the main thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                picasso.load(finalImageUrl).into(remoteViews, R.id.imageView8, 0, notification);
            }
        };
        handler.post(runnable);
    }

    private void displayTextNotification(String title, String body, boolean isRunning) {
        String channelID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelID = MyNotificationHelper.getInstance().getChannelID( MyNotificationHelper.ChannelType.TextNotification,this);
        }
        // A tap goes to PendingIntentService with action "text" and the title, body and running
        // flag, not straight to an activity.
        Intent intent = new Intent(NotificationService.this, PendingIntentService.class);
        intent.setAction("text");
        intent.putExtra("body", body);
        intent.putExtra("title", title);
        intent.putExtra("isRunning", isRunning);
        // Used as both the request code and the notification id, so separate text notifications
        // stack and keep their own intents unless two draws collide.
        int randomNumber = getRandomNotificationID();
        PendingIntent reminderPendingIntent = PendingIntent.getService(NotificationService.this, randomNumber, intent, PENDING_FLAG);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(NotificationService.this, channelID);

        notificationBuilder
                .setSmallIcon(MyNotificationHelper.getInstance().getSmallIconImageNotification())
                .setContentIntent(reminderPendingIntent)
                .setStyle(bigTextStyle)
                .setColor(Color.TRANSPARENT)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                .setChannelId(channelID)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentText(body);

        try {
            // The launcher icon becomes the large icon only if it is a BitmapDrawable; any other
            // drawable type fails the cast, and the notification goes out without it.
            Drawable d = ResourcesCompat.getDrawable(getResources(),R.mipmap.ic_launcher,null);
            Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
            notificationBuilder.setLargeIcon(bitmap);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The body is set on the style before build(), so the expanded view shows the full text.
        bigTextStyle.bigText(body);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(NotificationService.this);
        notificationManagerCompat.notify(randomNumber, notificationBuilder.build());


    }

    /**
     * nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998.
     */
    private int getRandomNotificationID()
    {
        Random random = new Random();
        return random.nextInt(9999-1000) + 1000;
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap. Returns null if that
     * fails, for example when the intrinsic size is not positive and createBitmap rejects it.
     */
    private Bitmap getBitmapFromDrawable(Drawable d) {

        try {
            Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
            return bitmap;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;

    }
}
