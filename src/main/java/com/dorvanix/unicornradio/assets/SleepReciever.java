/*
 * Handles the sleep-timer broadcast by showing a toast, clearing the stored sleep time and switch
 * in the preferences file the alarm-clock screen uses, marking the sleep alarm off, and stopping
 * the radio service.
 */
package com.dorvanix.unicornradio.assets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.dorvanix.unicornradio.AlarmClockActivity;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.dataclass.Alarm;

public class SleepReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Sleep activate", Toast.LENGTH_LONG).show();
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(AlarmClockActivity.class.getSimpleName(),
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("sleepLong", 0);
        editor.putBoolean("sleepSwitch", false);
        // commit writes synchronously, so the cleared values are saved before the service is
        // stopped.
        editor.commit();
        Alarm.setAlarmOn(Alarm.SleepKey, false);
        context.stopService(new Intent(context, RadioService.class));
        Log.d("Sleep", "Stop Radio");
    }
}
