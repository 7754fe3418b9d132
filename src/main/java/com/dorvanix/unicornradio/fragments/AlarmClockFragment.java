/*
 * Provides a screen for two one-shot alarms that AlarmManager fires as broadcasts: a sleep timer
 * that goes to SleepReciever after a number of minutes (the buttons keep it between 0 and 120),
 * and a wake-up alarm that goes to AlarmReciever at a date and time chosen on five NumberPickers.
 * initViews binds, themes and wires the views; onResume then collapses both panels and, when Alarm
 * reports an alarm as on, replays a switch click and restores the saved values. The save listeners
 * schedule the broadcast, store the time and inputs in SharedPreferences named after
 * AlarmClockActivity, and mark the alarm on in Alarm. Turning a switch off cancels the broadcast
 * and clears those entries. Changes on the year and month pickers come back through onValueChange,
 * which recomputes the day picker's range.
 */
package com.dorvanix.unicornradio.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvanix.unicornradio.AlarmClockActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AlarmReciever;
import com.dorvanix.unicornradio.assets.SleepReciever;
import com.dorvanix.unicornradio.dataclass.Alarm;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Implements OnValueChangeListener so the fragment itself can listen to the year and month pickers
 * and keep the day range in step with them.
 */
public class AlarmClockFragment extends Fragment implements NumberPicker.OnValueChangeListener {

    /**
     * Shows or hides the sleep-timer controls. Switching it off also cancels a scheduled sleep
     * broadcast.
     */
    Switch sleepToggleButton;

    /**
     * Shows or hides the wake-up pickers. Switching it off also cancels a scheduled wake-up
     * broadcast.
     */
    Switch wakeupToggleButton;


    LinearLayout alarmLinearLayout;

    LinearLayout sleepLinearLayout;

    LinearLayout wakeupLinearLayout;

    /**
     * Container that is animated and shown or hidden together with the other sleep-timer views.
     */
    LinearLayout sleeperLinearLayout;

    TextView selectTextView;

    TextView sleepTextView;

    TextView wakeupTextView;

    Button sleepSaveButton;

    Button wakeupSaveButton;

    TextView sleepInTextView;

    Button decrementButton;

    Button incrementButton;

    /**
     * Holds the sleep delay in minutes as text. Every listener parses it again, and text that
     * cannot be parsed counts as 0.
     */
    EditText minutesEditText;

    TextView minutesTextView;

    /**
     * The month picker shows 1 to 12 while Calendar counts months from 0, so the wake-up save
     * subtracts 1 before building the time.
     */
    NumberPicker wakeDayPicker;

    NumberPicker wakeMonthPicker;

    NumberPicker wakeYearPicker;

    NumberPicker wakeHourPicker;

    NumberPicker wakeMinutePicker;

    /**
     * Given a theme image only on tablets; on phones they keep whatever the layout sets.
     */
    ImageView divider1,divider2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the mode on the host activity's window: the keyboard stays hidden at first and the
        // window pans instead of resizing when the minutes field opens the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.alarm_clock_layout, null);

        this.initViews(view);

        // Without this call onCreateOptionsMenu would not be called for this fragment.
        this.setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Tablets keep the menu as it is. On phones the menu must hold at least four items, or
        // getItem throws IndexOutOfBoundsException.
        if(Desing.isTabletDevice())return;

        //hide and disable the first three menu items, show the fourth
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);

        menu.getItem(3).setVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        //initialize states of toggle buttons
        sleepToggleButton.setChecked(false);
        wakeupToggleButton.setChecked(false);

        sleepSaveButton.setVisibility(View.INVISIBLE);
        wakeupSaveButton.setVisibility(View.INVISIBLE);

        //depends on if any alarm is turn on, a part of the views will be initialized.
        SharedPreferences settings = getActivity().getSharedPreferences(AlarmClockActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        //get switch and on/off values
        if (Alarm.isAlarmOn(Alarm.AlarmKey)) {
            // performClick on a Switch first toggles it and then runs its click listener, so going
            // through unchecked leaves it checked. It also runs wakeupSwitchListener's checked
            // branch, which animates the pickers into view. Calling setChecked alone would not
            // reach the listener.
            wakeupToggleButton.setChecked(false);
            wakeupToggleButton.performClick();
            // Restores the stored inputs over the ranges that setDatePicker set in initViews.
            // Defaults apply only when a key is missing. setValue keeps a value inside the
            // picker's min and max, so a stored year earlier than the current year shows as the
            // current year.
            initDatePicker(wakeYearPicker, wakeMonthPicker, wakeDayPicker, wakeHourPicker, wakeMinutePicker, settings.getInt("wakeYear", 2014), settings.getInt("wakeMonth", 1), settings.getInt("wakeDay", 1), settings.getInt("wakeHour", 1), settings.getInt("wakeMinute", 1));
        }

        //get switch and on/off values
        if (Alarm.isAlarmOn(Alarm.SleepKey)) {
            sleepToggleButton.setChecked(false);
            sleepToggleButton.performClick();
            // Puts back the exact text saved by sleepSaveListener, or "0" if none was stored.
            minutesEditText.setText(settings.getString("sleepMinute", "0"));
        }
    }

    /**
     * Must run before onResume, which reads every field assigned here. It also calls
     * setDatePicker, so the picker ranges and start values are set before any stored values are
     * restored.
     */
    public void initViews(View view) {

        if (!Desing.isTabletDevice()) {
            // Phones get the design background colour; tablets keep the layout's own background.
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

        alarmLinearLayout = (LinearLayout) view.findViewById(R.id.alarmClockLinearLayout);
        sleepLinearLayout = (LinearLayout) view.findViewById(R.id.sleepLinearLayout);
        wakeupLinearLayout = (LinearLayout) view.findViewById(R.id.wakeupLinearLayout);
        selectTextView = (TextView) view.findViewById(R.id.selectTypeTextView);
        sleepTextView = (TextView) view.findViewById(R.id.sleepTextView);
        wakeupTextView = (TextView) view.findViewById(R.id.wakeupTextView);
        sleepSaveButton = (Button) view.findViewById(R.id.sleepSaveButton);
        wakeupSaveButton = (Button) view.findViewById(R.id.wakeupSaveButton);
        sleepToggleButton = (Switch) view.findViewById(R.id.sleepSwitch);
        wakeupToggleButton = (Switch) view.findViewById(R.id.wakeupSwitch);

        FontHelper.applyRegularFontOnTextView(selectTextView);
        FontHelper.applyRegularFontOnTextView(sleepTextView);
        FontHelper.applyRegularFontOnTextView(sleepSaveButton);
        FontHelper.applyRegularFontOnTextView(wakeupTextView);
        FontHelper.applyRegularFontOnTextView(wakeupSaveButton);

        sleeperLinearLayout = (LinearLayout) view.findViewById(R.id.sleeperLinarLayout);
        sleepInTextView = (TextView) view.findViewById(R.id.sleepInTextView);
        decrementButton = (Button) view.findViewById(R.id.decrementButton);
        incrementButton = (Button) view.findViewById(R.id.incrementButton);
        minutesEditText = (EditText) view.findViewById(R.id.minutesEditText);
        minutesTextView = (TextView) view.findViewById(R.id.minutesTextView);

        FontHelper.applyRegularFontOnTextView(sleepInTextView);
        FontHelper.applyRegularFontOnTextView(decrementButton);
        FontHelper.applyRegularFontOnTextView(incrementButton);
        FontHelper.applyRegularFontOnEditText(minutesEditText);
        FontHelper.applyRegularFontOnTextView(minutesTextView);

        wakeDayPicker = (NumberPicker) view.findViewById(R.id.wakeDayPicker);
        wakeMonthPicker = (NumberPicker) view.findViewById(R.id.wakeMonthePicker);
        wakeYearPicker = (NumberPicker) view.findViewById(R.id.wakeYearPicker);
        wakeHourPicker = (NumberPicker) view.findViewById(R.id.wakeHourPicker);
        wakeMinutePicker = (NumberPicker) view.findViewById(R.id.wakeMinutePicker);
        divider1=(ImageView)view.findViewById(R.id.alarmDividerimageView1);
        divider2=(ImageView)view.findViewById(R.id.alarmDividerimageView2);

        // Both theme branches call setDatePicker, so picker ranges are set whatever the theme. The
        // minutes field gets a text colour that contrasts with its themed field background.
        if (Desing.isLightMode()) {
            if(Desing.isTabletDevice()){
                divider1.setImageResource(R.mipmap.light_devider);
                divider2.setImageResource(R.mipmap.light_devider);
            }
            selectTextView.setTextColor(Color.DKGRAY);
            sleepTextView.setTextColor(Color.BLACK);
            sleepSaveButton.setTextColor(Color.DKGRAY);
            wakeupTextView.setTextColor(Color.BLACK);
            wakeupSaveButton.setTextColor(Color.DKGRAY);
            setDatePicker(wakeYearPicker, wakeMonthPicker, wakeDayPicker, wakeHourPicker, wakeMinutePicker, Color.BLACK);
            sleepInTextView.setTextColor(Color.BLACK);
            incrementButton.setBackgroundResource(R.drawable.button_border_light);
            incrementButton.setTextColor(Color.parseColor("#555555"));
            decrementButton.setBackgroundResource(R.drawable.button_border_light);
            decrementButton.setTextColor(Color.parseColor("#555555"));
            minutesEditText.setTextColor(Color.WHITE);
            minutesEditText.setBackgroundResource(R.drawable.round_textfield_light);
            minutesTextView.setTextColor(Color.BLACK);
        } else {
            if(Desing.isTabletDevice()){
                divider1.setImageResource(R.mipmap.dark_devider);
                divider2.setImageResource(R.mipmap.dark_devider);
            }
            selectTextView.setTextColor(Color.LTGRAY);
            sleepTextView.setTextColor(Color.WHITE);
            sleepSaveButton.setTextColor(Color.LTGRAY);
            wakeupTextView.setTextColor(Color.WHITE);
            wakeupSaveButton.setTextColor(Color.LTGRAY);
            setDatePicker(wakeYearPicker, wakeMonthPicker, wakeDayPicker, wakeHourPicker, wakeMinutePicker, Color.WHITE);
            sleepInTextView.setTextColor(Color.WHITE);
            incrementButton.setBackgroundResource(R.drawable.button_border_dark);
            incrementButton.setTextColor(Color.parseColor("#AAAAAA"));
            decrementButton.setBackgroundResource(R.drawable.button_border_dark);
            decrementButton.setTextColor(Color.parseColor("#AAAAAA"));
            minutesEditText.setTextColor(Color.BLACK);
            minutesEditText.setBackgroundResource(R.drawable.round_textfield_dark);
            minutesTextView.setTextColor(Color.WHITE);
        }

        //tint the switch thumbs in a way that depends on the API level
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Create a new ColorStateList for the thumb
            ColorStateList mThumbColor;
            // A ColorStateList uses the first state set that matches. The empty set matches any
            // state, so it must stay last: checked gives the top bar colour, and disabled or any
            // other state gives #666666.
            mThumbColor = new ColorStateList(
                    new int[][]{
                            new int[]{
                                    android.R.attr.state_checked
                            },
                            new int[]{
                                    -android.R.attr.state_enabled
                            },
                            new int[]{

                            }
                    },
                    //Thumb color
                    new int[]{
                            Color.parseColor(Desing.getDesingColor("top_bar_color")),
                            Color.parseColor("#666666"),
                            Color.parseColor("#666666")

                    }
            );
            sleepToggleButton.setThumbTintList(mThumbColor);
            wakeupToggleButton.setThumbTintList(mThumbColor);

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            sleepToggleButton.getThumbDrawable().setColorFilter(Color.parseColor(Desing.getDesingColor("top_bar_color")), PorterDuff.Mode.MULTIPLY);
            sleepToggleButton.getTrackDrawable().setColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.MULTIPLY);
            wakeupToggleButton.getThumbDrawable().setColorFilter(Color.parseColor(Desing.getDesingColor("top_bar_color")), PorterDuff.Mode.MULTIPLY);
            wakeupToggleButton.getTrackDrawable().setColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.MULTIPLY);

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // StateListDrawable also picks the first matching entry, so the catch-all empty state
            // is added last. The same drawable instance goes to both switches.
            StateListDrawable thumbStates = new StateListDrawable();
            thumbStates.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(Color.parseColor(Desing.getDesingColor("top_bar_color"))));
            thumbStates.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(Color.parseColor("#666666")));
            thumbStates.addState(new int[]{}, new ColorDrawable(Color.parseColor("#666666")));

            sleepToggleButton.setThumbDrawable(thumbStates);
            wakeupToggleButton.setThumbDrawable(thumbStates);
        }

        // Only phones get the gradient panel backgrounds built from the menu colour.
        if(!Desing.isTabletDevice()) {
            sleepLinearLayout.setBackground(Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
            wakeupLinearLayout.setBackground(Desing.getTapGradient(Desing.getDesingColor("menu_color"), Desing.isLightMode()));
        }

        // These are click listeners, not checked-change listeners. The setChecked calls in
        // onResume therefore do not animate or cancel anything, while performClick does.
        sleepToggleButton.setOnClickListener(sleepSwitchListener);
        wakeupToggleButton.setOnClickListener(wakeupSwitchListener);

        sleepSaveButton.setOnClickListener(sleepSaveListener);
        wakeupSaveButton.setOnClickListener(wakeupSaveListener);

        incrementButton.setOnClickListener(incrementDecrementListener);
        decrementButton.setOnClickListener(incrementDecrementListener);

        minutesEditText.setOnEditorActionListener(minutesEditTextListener);

        // Only year and month can change the length of the month, so the day, hour and minute
        // pickers need no listener.
        wakeYearPicker.setOnValueChangedListener(this);
        wakeMonthPicker.setOnValueChangedListener(this);
    }

    private View.OnClickListener wakeupSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isChecked already holds the state after the click. True means the user just turned
            // the wake-up alarm on.
            if (wakeupToggleButton.isChecked() == true) {
                // One Animation instance drives all six views, so a single listener changes their
                // visibility together.
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.mosaic_down);
                wakeDayPicker.startAnimation(animation);
                wakeMonthPicker.startAnimation(animation);
                wakeYearPicker.startAnimation(animation);
                wakeHourPicker.startAnimation(animation);
                wakeMinutePicker.startAnimation(animation);
                wakeupSaveButton.startAnimation(animation);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The views are made visible when the slide-down starts, so they appear as
                        // they move in.
                        wakeDayPicker.setVisibility(View.VISIBLE);
                        wakeMonthPicker.setVisibility(View.VISIBLE);
                        wakeYearPicker.setVisibility(View.VISIBLE);
                        wakeHourPicker.setVisibility(View.VISIBLE);
                        wakeMinutePicker.setVisibility(View.VISIBLE);
                        wakeupSaveButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                if (sleepToggleButton.isChecked() == false) {

                } else {

                }
            } else {
                // When switching off, the views slide up first and are hidden only when the
                // animation ends.
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.mosaic_up);
                wakeDayPicker.startAnimation(animation);
                wakeMonthPicker.startAnimation(animation);
                wakeYearPicker.startAnimation(animation);
                wakeHourPicker.startAnimation(animation);
                wakeMinutePicker.startAnimation(animation);
                wakeupSaveButton.startAnimation(animation);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        wakeDayPicker.setVisibility(View.GONE);
                        wakeMonthPicker.setVisibility(View.GONE);
                        wakeYearPicker.setVisibility(View.GONE);
                        wakeHourPicker.setVisibility(View.GONE);
                        wakeMinutePicker.setVisibility(View.GONE);
                        // The save button becomes INVISIBLE rather than GONE, so its space in the
                        // layout stays reserved, as in onResume.
                        wakeupSaveButton.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                SharedPreferences settings = getActivity().getSharedPreferences(AlarmClockActivity.class.getSimpleName(), Context.MODE_PRIVATE);

                //switch off alarm
                if (Alarm.isAlarmOn(Alarm.AlarmKey)) {
                    AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    manager.cancel(PendingIntent.getBroadcast(getActivity(), 1, new Intent(getActivity(), AlarmReciever.class), PendingIntent.FLAG_CANCEL_CURRENT));
                }

                //set alarm off
                if (settings.getLong("wakeupLong", 0) > 0) {
                    AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    manager.cancel(PendingIntent.getBroadcast(getActivity(), 1, new Intent(getActivity(), AlarmReciever.class), PendingIntent.FLAG_CANCEL_CURRENT));

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong("wakeupLong", 0);
                    editor.putBoolean("wakeupSwitch", false);
                    // commit writes synchronously; its boolean result is not checked.
                    editor.commit();

                    Alarm.setAlarmOn(Alarm.AlarmKey, false);

                    AlertHelper alertHelper=new AlertHelper(getActivity());
                    alertHelper.setTitleText(getString(R.string.Alarm)).setContentText(getString(R.string.alarm_canceled)).setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();
                }
            }
        }
    };

    private View.OnClickListener sleepSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirrors the wake-up switch for the seven sleep-timer views.
            if (sleepToggleButton.isChecked() == true) {
                Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.mosaic_down);
                sleepSaveButton.startAnimation(animation);
                sleepInTextView.startAnimation(animation);
                decrementButton.startAnimation(animation);
                incrementButton.startAnimation(animation);
                minutesEditText.startAnimation(animation);
                minutesTextView.startAnimation(animation);
                sleeperLinearLayout.startAnimation(animation);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        sleepSaveButton.setVisibility(View.VISIBLE);
                        sleepInTextView.setVisibility(View.VISIBLE);
                        decrementButton.setVisibility(View.VISIBLE);
                        incrementButton.setVisibility(View.VISIBLE);
                        minutesEditText.setVisibility(View.VISIBLE);
                        minutesTextView.setVisibility(View.VISIBLE);
                        sleeperLinearLayout.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else {
                Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.mosaic_up);
                sleepSaveButton.startAnimation(animation);
                sleepInTextView.startAnimation(animation);
                decrementButton.startAnimation(animation);
                incrementButton.startAnimation(animation);
                minutesEditText.startAnimation(animation);
                minutesTextView.startAnimation(animation);
                sleeperLinearLayout.startAnimation(animation);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only the save button keeps its space (INVISIBLE); the other sleep views
                        // collapse to GONE.
                        sleepSaveButton.setVisibility(View.INVISIBLE);
                        sleepInTextView.setVisibility(View.GONE);
                        decrementButton.setVisibility(View.GONE);
                        incrementButton.setVisibility(View.GONE);
                        minutesEditText.setVisibility(View.GONE);
                        minutesTextView.setVisibility(View.GONE);
                        sleeperLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                SharedPreferences settings = getActivity().getSharedPreferences(AlarmClockActivity.class.getSimpleName(), Context.MODE_PRIVATE);

                //switch off alarm
                if (Alarm.isAlarmOn(Alarm.SleepKey)) {
                    AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    // Reuses request code 1 like the wake-up alarm, but the Intent names
                    // SleepReciever. Intents for different components do not match, so this
                    // PendingIntent stays separate from the wake-up one.
                    manager.cancel(PendingIntent.getBroadcast(getActivity(), 1, new Intent(getActivity(), SleepReciever.class), PendingIntent.FLAG_CANCEL_CURRENT));
                }

                //set alarm off
                if (settings.getLong("sleepLong", 0) > 0) {
                    AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    manager.cancel(PendingIntent.getBroadcast(getActivity(), 1, new Intent(getActivity(), SleepReciever.class), PendingIntent.FLAG_CANCEL_CURRENT));

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong("sleepLong", 0);
                    editor.putBoolean("sleepSwitch", false);
                    editor.commit();

                    Alarm.setAlarmOn(Alarm.SleepKey, false);

                    AlertHelper alertHelper =new AlertHelper(getActivity());
                    alertHelper.setTitleText(getString(R.string.Alarm)).setContentText(getString(R.string.sleep_canceled)).setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();
                }
            }
        }
    };

    /**
     * Schedules the sleep broadcast after the given number of minutes. For example, "15" gives now
     * plus 15 × 60 × 1000 = now plus 900000 ms.
     */
    private View.OnClickListener sleepSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int minutes = 0;
            try {
                // Text that cannot be parsed leaves minutes at 0.
                minutes = Integer.parseInt(minutesEditText.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            final long longTime;
            longTime = (System.currentTimeMillis() + (minutes * // Minutes
                    60 * 1000));          // to ms

            // A delay of 0 or a negative delay gives a time not after this second clock read, so
            // it is rejected with the cant_sleep dialog.
            if (longTime <= System.currentTimeMillis()) {
                AlertHelper alertHelper =new AlertHelper(getActivity());
                alertHelper.setTitleText(getString(R.string.Alarm)).setContentText(getString(R.string.cant_sleep)).setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();
            } else {

                Intent alarm = new Intent(getActivity(), SleepReciever.class);
                AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP uses wall-clock time and wakes the device. FLAG_UPDATE_CURRENT reuses
                // the matching PendingIntent, and AlarmManager.set replaces an alarm with the same
                // PendingIntent, so saving again reschedules the earlier sleep alarm.
                manager.set(AlarmManager.RTC_WAKEUP, longTime, PendingIntent.getBroadcast(getActivity(), 1, alarm, PendingIntent.FLAG_UPDATE_CURRENT));

                SharedPreferences.Editor editor = getActivity().getSharedPreferences(AlarmClockActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit();
                editor.putLong("sleepLong", longTime);
                editor.putBoolean("sleepSwitch", true);
                // Saves the raw text that onResume writes back into the field.
                editor.putString("sleepMinute", minutesEditText.getText().toString());
                editor.commit();

                Alarm.setAlarmOn(Alarm.SleepKey, true);

                AlertHelper alertHelper=new AlertHelper(getActivity());
                alertHelper.setTitleText(getString(R.string.Alarm)).setContentText(getString(R.string.sleep_set)).setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();
            }
        }
    };

    private View.OnClickListener wakeupSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Reads the pickers in their display form. Only month needs converting: picker 3
            // (March) becomes 2, which is Calendar.MARCH.
            int year = wakeYearPicker.getValue();
            int month = wakeMonthPicker.getValue() - 1;
            int day = wakeDayPicker.getValue();
            int hour = wakeHourPicker.getValue();
            int minute = wakeMinutePicker.getValue();


            Calendar cal = Calendar.getInstance();
            // Seconds are set to 0, but milliseconds keep the value from getInstance, so longTime
            // lands a fraction of a second into the chosen minute.
            cal.set(year, month, day, hour, minute, 0);
            long longTime = cal.getTimeInMillis();

            // Choosing the current minute gives a time at second 0, which has already passed, so
            // the earliest time accepted is the next minute.
            if (longTime <= System.currentTimeMillis()) {
                AlertHelper alertHelper=new AlertHelper(getActivity());
                alertHelper.setTitleText(getString(R.string.Alarm)).setContentText(getString(R.string.cant_alarm)).setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();
            } else {

                Intent alarm = new Intent(getActivity(), AlarmReciever.class);
                AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                manager.set(AlarmManager.RTC_WAKEUP, longTime, PendingIntent.getBroadcast(getActivity(), 1, alarm, PendingIntent.FLAG_UPDATE_CURRENT));

                SharedPreferences.Editor editor = getActivity().getSharedPreferences(AlarmClockActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit();
                editor.putLong("wakeupLong", longTime);
                editor.putBoolean("wakeupSwitch", true);
                // Stores the picker values as shown, with a 1-based month, so onResume can pass
                // them straight to initDatePicker.
                editor.putInt("wakeHour", wakeHourPicker.getValue());
                editor.putInt("wakeMinute", wakeMinutePicker.getValue());
                editor.putInt("wakeDay", wakeDayPicker.getValue());
                editor.putInt("wakeMonth", wakeMonthPicker.getValue());
                editor.putInt("wakeYear", wakeYearPicker.getValue());
                editor.commit();

                Alarm.setAlarmOn(Alarm.AlarmKey, true);

                AlertHelper alertHelper =new AlertHelper(getActivity());
                alertHelper.setTitleText(getString(R.string.Alarm)).setContentText(getString(R.string.alarm_set)).setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();
            }
        }
    };

    /**
     * Steps the sleep minutes by one. Increment stops at 120 and decrement at 0: "120" stays 120
     * on +, "0" stays 0 on −. Text that cannot be parsed counts as 0, so + gives "1". A typed
     * "150" stays 150 on + and drops to 149 on −.
     */
    private View.OnClickListener incrementDecrementListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // true means its action is add , false means its minus.
            boolean flag = v.getId() == R.id.incrementButton;
            int minutes = 0;


            try {
                minutes = Integer.parseInt(minutesEditText.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }

            if (flag == true && minutes < 120) {
                minutes++;
            } else if (flag == false && minutes > 0) {
                minutes--;
            }

            minutesEditText.setText(String.valueOf(minutes));
        }
    };

    private TextView.OnEditorActionListener minutesEditTextListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Other editor actions return without touching the text.
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                Log.d("AlarmClock", "Edit Text Finish");

                int minutes = 0;

                String textMinutes = minutesEditText.getText().toString();
                try {
                    minutes = Integer.parseInt(textMinutes);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                    e.printStackTrace();
                }

                // Any value above 120, and also any negative value, becomes 120 with the max_sleep
                // toast. For example, "-5" becomes 120. Text that cannot be parsed becomes 0 with
                // no toast.
                if (minutes > 120 || minutes < 0) {
                    minutes = 120;
                    String maxString = getString(R.string.max_sleep);
                    Toast.makeText(getActivity(), maxString, Toast.LENGTH_LONG).show();
                }

                // Writes the value back in normal form, for example "007" becomes "7".
                minutesEditText.setText(minutes + "");
            }
            // Returning false leaves the default handling for the action, such as closing the
            // keyboard, to the framework.
            return false;
        }
    };

    /**
     * The year runs from the current year to 100 years later and, with no setValue, starts at its
     * minimum, the current year. Hour and minute start at the current time.
     */
    private void setDatePicker(NumberPicker wakeYearPicker, NumberPicker wakeMonthPicker, NumberPicker wakeDayPicker, NumberPicker wakeHourPicker, NumberPicker wakeMinutePicker, int color) {
        wakeYearPicker.setMinValue(Calendar.getInstance().get(Calendar.YEAR));
        wakeYearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR) + 100);
        setNumberPickerTextColor(wakeYearPicker, color);

        wakeMonthPicker.setMinValue(1);
        wakeMonthPicker.setMaxValue(12);

        setNumberPickerTextColor(wakeMonthPicker, color);

        // The day picker's maximum is set later, by setDayPicker, once the month is known.
        wakeDayPicker.setMinValue(1);


        setNumberPickerTextColor(wakeDayPicker, color);

        wakeHourPicker.setMinValue(0);
        wakeHourPicker.setMaxValue(23);
        wakeHourPicker.setValue(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        setNumberPickerTextColor(wakeHourPicker, color);

        wakeMinutePicker.setMinValue(0);
        wakeMinutePicker.setMaxValue(59);
        wakeMinutePicker.setValue(Calendar.getInstance().get(Calendar.MINUTE));
        setNumberPickerTextColor(wakeMinutePicker, color);

        // The month is set before setDayPicker so the day range fits the current month. The day is
        // set only after that, because setValue keeps a value within the picker's range.
        wakeMonthPicker.setValue(Calendar.getInstance().get(Calendar.MONTH) + 1);

        setDayPicker(wakeDayPicker, wakeYearPicker.getValue(), wakeMonthPicker.getValue());
        wakeDayPicker.setValue(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        // With wrapping off, scrolling stops at the first and last value instead of cycling round.
        wakeYearPicker.setWrapSelectorWheel(false);
        wakeMonthPicker.setWrapSelectorWheel(false);
        wakeDayPicker.setWrapSelectorWheel(false);
        wakeHourPicker.setWrapSelectorWheel(false);
        wakeMinutePicker.setWrapSelectorWheel(false);

        // Blocking descendant focus stops each picker's inner text field from taking focus and
        // opening the keyboard.
        wakeYearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wakeMonthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wakeDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wakeHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wakeMinutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Sets the day range for a 1-based month using the Gregorian leap rule. February is 29 days in
     * 2024 and 2000 but 28 in 2023 and 1900. A month outside 1 to 12 leaves the maximum as it was.
     */
    public void setDayPicker(NumberPicker wakeDayPicker, int year, int month) {

        wakeDayPicker.setMinValue(1);

        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                // Lowering the maximum pulls a larger current value down with it: day 31 becomes
                // 30 when the month changes from January to April.
                wakeDayPicker.setMaxValue(31);
                break;
            case 2:

                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    wakeDayPicker.setMaxValue(29);
                } else {
                    wakeDayPicker.setMaxValue(28);
                }

                break;
            case 4:
            case 6:
            case 9:
            case 11:
                wakeDayPicker.setMaxValue(30);
                break;
            default:
                break;
        }
        // Changing the range can turn wrapping back on, so it is switched off again after every
        // update.
        wakeDayPicker.setWrapSelectorWheel(false);
    }

    /**
     * NumberPicker draws the values above and below the centre with a private Paint. Reflection on
     * mSelectorWheelPaint recolours it and sets the font, while the centre value is the EditText
     * child styled directly. getDeclaredField looks only at the exact runtime class. Any
     * reflection error is logged and leaves the default look. The method always returns false.
     */
    public boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {

        // Loads the typeface from assets on every call, so once per picker.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "slabo/slabo13px_regular.ttf");
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setTypeface(font);

                    ((EditText) child).setTextColor(color);
                    FontHelper.applyRegularFontOnEditText(((EditText) child));
                    // Forces a redraw so the wheel is painted with the changed Paint.
                    numberPicker.invalidate();
                } catch (NoSuchFieldException e) {
                    Log.w("setNumberPickerTextColo", e);
                } catch (IllegalAccessException e) {
                    Log.w("setNumberPickerTextColo", e);
                } catch (IllegalArgumentException e) {
                    Log.w("setNumberPickerTextColo", e);
                }
            }
        }
        return false;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The year matters too, because February's length depends on it: with Feb 29 selected,
        // moving from 2024 to 2025 pulls the day down to 28.
        if (picker == wakeMonthPicker || picker == wakeYearPicker)
            setDayPicker(wakeDayPicker, wakeYearPicker.getValue(), wakeMonthPicker.getValue());
    }

    /**
     * Year and month are set first so setDayPicker builds the restored month's range. The day is
     * set last so a value like 31 is not cut down by the previous month's shorter range.
     */
    public void initDatePicker(NumberPicker wakeYearPicker, NumberPicker wakeMonthPicker, NumberPicker wakeDayPicker, NumberPicker wakeHourPicker, NumberPicker wakeMinutePicker, int year, int month, int day, int hour, int minute) {

        wakeYearPicker.setValue(year);
        wakeMonthPicker.setValue(month);

        wakeHourPicker.setValue(hour);

        wakeMinutePicker.setValue(minute);

        setDayPicker(wakeDayPicker, year, month);
        wakeDayPicker.setValue(day);

    }
}
