package com.dorvanix.unicornradio;

import android.support.v7.app.AppCompatActivity;

/**
 * The alarm clock's activity: nothing in the app starts it (the alarm clock opens from the menu as
 * AlarmClockFragment); its simple name names the prefs file of the sleep timer and the wake-up alarm
 * (AlarmClockFragment, SleepReciever, AlarmReciever).
 */
public class AlarmClockActivity extends AppCompatActivity {
}
