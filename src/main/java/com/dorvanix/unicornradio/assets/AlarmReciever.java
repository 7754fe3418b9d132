/*
 * Handles the alarm broadcast. It clears the saved wake-up time and switch in the alarm-clock
 * preferences and marks the alarm as off in Alarm. It then sets the app-wide alarm flag and opens
 * the splash screen in a new task.
 */
package com.dorvanix.unicornradio.assets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorvanix.unicornradio.AlarmClockActivity;
import com.dorvanix.unicornradio.SplashActivity;
import com.dorvanix.unicornradio.dataclass.Alarm;
import com.dorvanix.unicornradio.dataclass.AppSetup;

public class AlarmReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(AlarmClockActivity.class.getSimpleName(),
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("wakeupLong", 0);
        editor.putBoolean("wakeupSwitch", false);
        // commit writes synchronously, so the cleared values are stored before the app is
        // launched.
        editor.commit();
        Alarm.setAlarmOn(Alarm.AlarmKey, false);
        // RadioPlayerFragment.playAlarmRadio starts the radio when the app opens with this flag
        AppSetup.setIsAlarmOn(true);
        Intent open = new Intent(context, SplashActivity.class);
        // A receiver has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
        Log.d("Alarm", "Wake up Radio");
    }
}
