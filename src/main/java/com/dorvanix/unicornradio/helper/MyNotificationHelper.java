/*
 * Provides one shared instance that maps each ChannelType to a notification channel ID, display
 * name and importance, and returns the ID for use when posting a notification. On Android 8.0 (API
 * 26) and later it also builds and registers that channel with the system NotificationManager on
 * every call, so callers need no separate setup step before posting. Channel IDs are the app's
 * package name with a fixed suffix appended. A second method chooses the small icon resource by
 * platform version.
 */
package com.dorvanix.unicornradio.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.dorvanix.unicornradio.R;

public class MyNotificationHelper {

    /**
     * Created eagerly when the class loads; the helper keeps no per-call state, so one instance
     * serves every caller.
     */
    private static final MyNotificationHelper ourInstance = new MyNotificationHelper();

    public static MyNotificationHelper getInstance() {
        return ourInstance;
    }

    private MyNotificationHelper() {
    }

    /**
     * Interface fields are implicitly public static final. The ID suffixes are appended directly
     * to the package name with no separator, e.g. "com.dorvanix.unicornradio" + "radio.player.v2"
     * gives "com.dorvanix.unicornradioradio.player.v2".
     */
    public interface ChannelNameAndID {

        public String IDchannelRadio = "radio.player.v2";
        public String IDchannelPlaylist = "playlist.player.v2";
        public String IDchannelTextNotification = "text.notification.v2";
        public String IDchannelImageNotification = "image.notification.v2";

        public String channelRadio = "Radio Player";
        public String channelPlaylist = "Playlist Player";
        public String channelTextNotification = "Information Notification";
        public String channelImageNotification = "Image Notification";

    }


    public enum ChannelType {
        RadioPodcast, Playlist, TextNotification, ImageNotification
    }

    /**
     * Picks the name, ID and importance for the requested type, registers the channel on API 26+,
     * and returns the ID. A null type throws NullPointerException at the switch.
     */
    public String getChannelID(ChannelType channels, Context context) {
        String channel_id = null;
        String channel_name = null;
        String package_name = context.getPackageName();
        // This default never survives: all four enum constants are handled below and each assigns
        // its own importance.
        int importance = NotificationManager.IMPORTANCE_UNSPECIFIED;


        switch (channels) {

            case Playlist: {
                channel_name = ChannelNameAndID.channelPlaylist;
                channel_id = package_name + ChannelNameAndID.IDchannelPlaylist;
                // Low importance posts without sound, which suits the ongoing player
                // notifications; the two message types below use high importance so they can sound
                // and appear as heads-up notifications.
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            }
            case RadioPodcast: {
                channel_name = ChannelNameAndID.channelRadio;
                channel_id = package_name + ChannelNameAndID.IDchannelRadio;
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            }

            case TextNotification: {
                channel_name = ChannelNameAndID.channelTextNotification;
                channel_id = package_name + ChannelNameAndID.IDchannelTextNotification;
                importance = NotificationManager.IMPORTANCE_HIGH;
                break;
            }

            case ImageNotification: {
                channel_name = ChannelNameAndID.channelImageNotification;
                channel_id = package_name + ChannelNameAndID.IDchannelImageNotification;
                importance = NotificationManager.IMPORTANCE_HIGH;
                break;
            }
        }

        // NotificationChannel exists only from API 26; on older versions nothing is registered and
        // the ID is simply returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create the notification channel.
            NotificationManager notificationManager = null;
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, channel_name, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.DKGRAY);
            notificationChannel.setShowBadge(true);
            // Public visibility shows the full notification content on the lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService can return null, so registration is skipped rather than crashing.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }


            if (notificationManager != null) {
                notificationManager.getNotificationChannel(channel_id).canBypassDnd();
            }
        }
        return channel_id;
    }

    /**
     * Returns the launcher mipmap below API 21 (Lollipop) and the play-arrow drawable from API 21
     * on.
     */
    public int getSmallIconImageNotification() {
        int smallIcon = R.mipmap.ic_launcher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.drawable.ic_play_arrow_black_24dp;
        }
        return smallIcon;
    }


}
