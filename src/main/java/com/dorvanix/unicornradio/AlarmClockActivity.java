package com.dorvanix.unicornradio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.dorvanix.unicornradio.fragments.AlarmClockFragment;

/**
 * The alarm clock screen on its own. Its simple name also names the prefs file of the sleep timer
 * and the wake-up alarm (AlarmClockFragment, SleepReciever, AlarmReciever).
 */
public class AlarmClockActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlarmClockFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
}
