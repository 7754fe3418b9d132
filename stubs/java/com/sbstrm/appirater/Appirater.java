// Stand-in for Appirater: counts launches and, after some days and launches, asks the
// user to rate the app (Rate opens the store page), unless already rated or declined.
package com.sbstrm.appirater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class Appirater {

    private static final String PREFERENCES = "appirater";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";
    private static final String KEY_DONT_SHOW = "dontshowagain";
    /**
     * The prompt thresholds are fixed here at 3 days and 7 launches. The library reads these
     * thresholds from integer resources that the app can override.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    private Appirater() {
    }

    public interface RatingButtonListener {
        void onRate();

        void onLater();

        void onDeclined();
    }

    public static void appLaunched(Context context, RatingButtonListener listener) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_DONT_SHOW, false)) {
            return;
        }
        long launchCount = preferences.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = preferences.getLong(KEY_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        preferences.edit().putLong(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();

        boolean daysPassed = System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000;
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && daysPassed
                && context instanceof Activity && !((Activity) context).isFinishing()) {
            showRateDialog(context, preferences, listener);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences preferences,
                                       final RatingButtonListener listener) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName + ", would you mind taking a moment to rate it? Thanks for your support!")
                .setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        openStorePage(context);
                        if (listener != null) {
                            listener.onRate();
                        }
                    }
                })
                .setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putLong(KEY_LAUNCH_COUNT, 0)
                                .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).apply();
                        if (listener != null) {
                            listener.onLater();
                        }
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        if (listener != null) {
                            listener.onDeclined();
                        }
                    }
                })
                .show();
    }

    private static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException exception) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
