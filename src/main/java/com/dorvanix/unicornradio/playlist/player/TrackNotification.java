/*
 * Runs as a started service that owns the single playlist notification and also receives that
 * notification's button presses. A display action stores the track text, button state and picture
 * URL in fields, then showNotification builds the notification from those fields. A Picasso load
 * rebuilds it again once the picture arrives. While playing the service is in the foreground; when
 * paused it leaves the foreground but keeps the notification posted. onDestroy removes the
 * notification.
 */
package com.dorvanix.unicornradio.playlist.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.helper.MyNotificationHelper;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Shows the notification of the playlist track being played, with a Play or Pause button.
 * PlaylistPlayerManager starts it with DISPLAY_SERVICE_TRACK_PLAY/PAUSE and the extras
 * song_name, artist_name, song_file_url (the playlist picture), icon and title; the button
 * comes back here as SERVICE_TRACK_PLAY/PAUSE and is handed to PlaylistPlayerManager.
 */
public class TrackNotification extends Service {

    /**
     * One id is used for startForeground, notify and cancel, so every rebuild replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 4012;

    private String songName = "";
    private String artistName = "";
    /**
     * The last picture URL. Each new one is compared with it, so the bitmap is fetched again only
     * when the URL changes.
     */
    private String imageUrl = "";
    /**
     * Stays null until a picture loads, or after an empty or failed URL. showNotification then
     * falls back to the launcher icon.
     */
    private Bitmap largeIcon;
    private int buttonIcon;
    private String buttonTitle;
    private String buttonAction;
    private boolean isPlaying;

    /* Picasso keeps targets weakly, so the one in use is held here */
    private Target imageTarget;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing action does nothing. START_NOT_STICKY keeps the system from
        // restarting the service with a null intent after it is killed.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_NOT_STICKY;
        }
        // Button presses only call PlaylistPlayerManager. These branches do not rebuild the
        // notification themselves.
        if (action.equals(PlaylistPlayerManager.SERVICE_TRACK_PLAY)) {
            PlaylistPlayerManager.getInstance().resumeFromNotification();
        } else if (action.equals(PlaylistPlayerManager.SERVICE_TRACK_PAUSE)) {
            PlaylistPlayerManager.getInstance().pauseFromNotification();
        } else if (action.equals(PlaylistPlayerManager.DISPLAY_SERVICE_TRACK_PLAY)
                || action.equals(PlaylistPlayerManager.DISPLAY_SERVICE_TRACK_PAUSE)) {
            // DISPLAY_SERVICE_TRACK_PAUSE means the track is playing and the button offers Pause.
            // It gives isPlaying true, action SERVICE_TRACK_PAUSE and the default icon
            // ic_media_pause; DISPLAY_SERVICE_TRACK_PLAY gives the opposite.
            isPlaying = action.equals(PlaylistPlayerManager.DISPLAY_SERVICE_TRACK_PAUSE);
            buttonAction = isPlaying ? PlaylistPlayerManager.SERVICE_TRACK_PAUSE : PlaylistPlayerManager.SERVICE_TRACK_PLAY;
            // The "icon" extra overrides the default icon. A missing "title" leaves the action
            // without a label.
            buttonIcon = intent.getIntExtra("icon", isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            buttonTitle = intent.getStringExtra("title");
            songName = textOrEmpty(intent.getStringExtra("song_name"));
            artistName = textOrEmpty(intent.getStringExtra("artist_name"));
            String url = textOrEmpty(intent.getStringExtra("song_file_url"));
            // The same URL keeps the bitmap already loaded. A new URL clears it and starts a load,
            // so the notification appears at once with the launcher icon and is rebuilt when the
            // picture arrives.
            if (!url.equals(imageUrl)) {
                imageUrl = url;
                largeIcon = null;
                loadImage();
            }
            showNotification();
        }
        return START_NOT_STICKY;
    }

    private void showNotification() {
        String channelID = "";
        // A channel id is fetched only from Android O, where channels exist. NotificationCompat
        // ignores the empty id on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelID = MyNotificationHelper.getInstance().getChannelID(MyNotificationHelper.ChannelType.Playlist, this);
        }

        // A tap opens the main activity for the device type. CLEAR_TOP with SINGLE_TOP reuses a
        // running instance instead of stacking a new one.
        Intent mainIntent = new Intent(this, Desing.isTabletDevice() ? TabletMainActivity.class : PhoneMainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The button targets this service, so a press comes back into onStartCommand with
        // SERVICE_TRACK_PLAY or SERVICE_TRACK_PAUSE.
        Intent buttonIntent = new Intent(this, TrackNotification.class);
        buttonIntent.setAction(buttonAction);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID)
                .setSmallIcon(MyNotificationHelper.getInstance().getSmallIconImageNotification())
                .setLargeIcon(largeIcon != null ? largeIcon : BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(songName)
                .setContentText(artistName)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(this, 0, mainIntent, pendingIntentFlags()))
                .addAction(buttonIcon, buttonTitle, PendingIntent.getService(this, 1, buttonIntent, pendingIntentFlags()));
        Notification notification = builder.build();

        // While playing, startForeground keeps the service alive. When paused,
        // stopForeground(false) leaves the foreground but keeps the notification, and notify
        // re-posts it with the Play button.
        if (isPlaying) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    private void loadImage() {
        // An empty URL drops any earlier target, so an older pending load has nothing holding it,
        // and no request starts.
        if (imageUrl.isEmpty()) {
            imageTarget = null;
            return;
        }
        // The URL is captured for the callback. A bitmap for an older URL arrives after imageUrl
        // has changed and is then ignored.
        final String url = imageUrl;
        imageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The buttonAction check stops a rebuild before any display action has set up the
                // button.
                if (url.equals(imageUrl) && buttonAction != null) {
                    largeIcon = bitmap;
                    showNotification();
                }
            }

            // On failure the launcher icon simply stays in place.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // The picture is scaled to fill 256 by 256 and cropped to that square before it reaches
        // the target.
        Picasso.with(this).load(url).resize(256, 256).centerCrop().into(imageTarget);
    }

    /**
     * FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the new intent. FLAG_IMMUTABLE
     * is added from M, since newer Android versions demand an explicit mutability flag.
     */
    private static int pendingIntentFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    private static String textOrEmpty(String text) {
        return text == null ? "" : text;
    }

    @Override
    public void onDestroy() {
        // Dropping the target releases a load that is still in progress. stopForeground(true)
        // removes a foreground notification, and cancel removes one posted by notify while paused.
        imageTarget = null;
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns no interface.
        return null;
    }
}
