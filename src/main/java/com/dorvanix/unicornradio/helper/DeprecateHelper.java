/*
 * Gathers version-dependent platform calls: the network check, reading and applying the locale,
 * detecting a foreground process, and setting a player's stream type. Each branch is chosen from
 * Build.VERSION.SDK_INT. Two checks are static; the rest go through one stateless eager instance.
 * Null or missing system services end a method early instead of throwing.
 */
package com.dorvanix.unicornradio.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.devbrackets.android.exomedia.EMAudioPlayer;

import java.util.List;
import java.util.Locale;

/**
 * Keeps the calls whose platform API changed between Android versions in one place.
 */
public class DeprecateHelper {

    /**
     * Created when the class loads; the private constructor makes getInstance the only access. The
     * class holds no fields, so sharing the instance carries no state between callers.
     */
    private static final DeprecateHelper ourInstance = new DeprecateHelper();

    public static DeprecateHelper getInstance() {
        return ourInstance;
    }

    private DeprecateHelper() {
    }

    /**
     * Returns false when there is no connectivity service or no active network. It returns true
     * only when the active network reports connected, not merely connecting.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocale(Configuration configuration) {
        // From Android N the configuration holds a list of locales, and the first entry is the
        // user's top choice. Older versions keep a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * Applies the locale to the activity's and the application's resources so that
     * strings loaded afterwards come in that language.
     */
    @SuppressWarnings("deprecation")
    public void updateLocal(Activity activity, Locale locale) {
        if (activity == null || locale == null) {
            return;
        }
        // The activity and the application context each hold their own Resources. Updating only
        // one would leave strings loaded through the other in the old language.
        updateResources(activity.getResources(), locale);
        updateResources(activity.getApplicationContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private void updateResources(Resources resources, Locale locale) {
        // The configuration is copied so that the live one is not changed before
        // updateConfiguration applies the new locale along with the display metrics.
        Configuration configuration = new Configuration(resources.getConfiguration());
        // setLocale, available from API 17, also sets the layout direction from the locale. Older
        // versions can only assign the field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * @return true when one of the app's processes is in the foreground
     */
    public boolean isAppRunning(Context context) {
        // Returns false when the service or the process list is missing. startsWith also matches
        // secondary processes named like "package:suffix".
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName != null && process.processName.startsWith(packageName)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public void setMediaPlayerAudioStreamStyle(MediaPlayer mediaPlayer, int streamType) {
        if (mediaPlayer == null) {
            return;
        }
        // From Lollipop the stream type is expressed as AudioAttributes through
        // setLegacyStreamType, in place of the deprecated setAudioStreamType.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setLegacyStreamType(streamType)
                    .build());
        } else {
            mediaPlayer.setAudioStreamType(streamType);
        }
    }

    /**
     * No version branch here; a null player is ignored.
     */
    public void setMediaPlayerAudioStreamStyleEMAudio(EMAudioPlayer emAudioPlayer, int streamType) {
        if (emAudioPlayer != null) {
            emAudioPlayer.setAudioStreamType(streamType);
        }
    }
}
