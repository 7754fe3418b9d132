/*
 * Keeps on/off flags in a private SharedPreferences file named after the class, one boolean per
 * key the caller passes, such as AlarmKey or SleepKey. setAlarmOn commits synchronously, and
 * isAlarmOn reports false for a key that was never written.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

public class Alarm {
    public static final String AlarmKey = "AlarmKey";
    public static final String SleepKey = "SleepKey";
    public static void setAlarmOn(String type, boolean isAlarmOn){
        SharedPreferences sp = AppController.getInstance().
                getSharedPreferences(Alarm.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(type, isAlarmOn);
        editor.commit();
    }

    public static boolean isAlarmOn(String type){
        SharedPreferences sp = AppController.getInstance().
                getSharedPreferences(Alarm.class.getSimpleName(), Context.MODE_PRIVATE);
        return sp.getBoolean(type, false);
    }
}
