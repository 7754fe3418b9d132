/*
 * Shows one channel's schedule for one day, built from JSON passed in the arguments, and opens
 * FullScheduleFragment for a tapped entry. When the schedule is empty, a message replaces the
 * list. initViews reads the "day", "json" and "channel" arguments, builds a ScheduleAdapter and
 * turns swipe-to-refresh off. ScheduleAsyncTask downloads the full schedule and saves it. It then
 * rebuilds the adapter from the saved copy, picking the list by the "day" and "position"
 * arguments.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.ScheduleAdapter;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Schedule;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefreshLayout;
    ListView scheduleListView;
    TextView scheduleTextView;
    ScheduleAdapter scheduleAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container is not used to resolve the root view's
        // layout parameters.
        View view = inflater.inflate(R.layout.refresh_list_layout, null);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (Desing.isTabletDevice()) {
            return;
        }
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);
    }


    public void initViews(View view) {
        // The "day" argument holds a string resource name, resolved here to its localized text. A
        // name with no matching resource yields id 0, and getString then throws.
        String day = getString(getResources().getIdentifier(getArguments().getString("day"),
                "string", getActivity().getPackageName()));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLatout);
        scheduleListView = (ListView) view.findViewById(R.id.refershListView);
        scheduleTextView = (TextView) view.findViewById(R.id.scheduleTextView);
        FontHelper.applyRegularFontOnTextView(scheduleTextView);
        try {
            // A missing or malformed "json" argument ends in the catch, leaving an empty adapter
            // and so the empty-schedule message.
            scheduleAdapter = new ScheduleAdapter(new JSONArray(getArguments().getString("json", "")));
        } catch (JSONException e) {
            e.printStackTrace();
            scheduleAdapter = new ScheduleAdapter(new JSONArray());
        }
        scheduleListView.setAdapter(scheduleAdapter);
        scheduleListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        int divider;
        if (Desing.isLightMode()) {
            divider = R.mipmap.light_devider;
        } else {
            divider = R.mipmap.dark_devider;
        }
        scheduleListView.setDivider(ResourcesCompat.getDrawable(getResources(), divider, null));

        // set empty text if no schedule available
        if(scheduleAdapter.getCount() == 0) {
            scheduleTextView.setVisibility(View.VISIBLE);

            // The no_schedule_channel format string is filled with the channel name first, then
            // the day text.
            scheduleTextView.setText( String.format(getString(R.string.no_schedule_channel),
                    getArguments().getString("channel", ""), day));

            // Black or white text is chosen to contrast with the light or dark theme.
            scheduleTextView.setTextColor((Desing.isLightMode() ? Color.BLACK : Color.WHITE));
        } else {
            // INVISIBLE rather than GONE, so the message still takes up its layout space.
            scheduleTextView.setVisibility(View.INVISIBLE);
        }


        if (!Desing.isTabletDevice()) {
            String colorString = Desing.getDesingColor("background_color");
            view.setBackgroundColor(Color.parseColor(colorString));
        }
        // With the layout disabled, no pull gesture starts a refresh, so onRefresh is not reached
        // from the UI.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item for the row is cast to String and passed on as the full schedule's
        // JSON along with the day.
        String json = (String) scheduleAdapter.getItem(position);
        FullScheduleFragment scheduleFragment = new FullScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        bundle.putString("day", getArguments().getString("day"));
        scheduleFragment.setArguments(bundle);
        // Uses the activity's support fragment manager; the tag lets the new fragment be looked up
        // by its class name.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (Desing.isTabletDevice()) {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                    R.anim.slide_in_right, R.anim.slide_out_right).
                    replace(R.id.mainFrameLayout, scheduleFragment, FullScheduleFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
        } else {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                    R.anim.slide_in_right, R.anim.slide_out_right).
                    add(R.id.mainFrameLayout, scheduleFragment, FullScheduleFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Downloads the full schedule, saves it, and on success rebuilds the list for this fragment's
     * day and channel position.
     */
    private class ScheduleAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            String scheudlePreference = ServerUtilities.
                    getJsonParsing(String.format("https://%s.radioapps.example/account/users.assets/%s/%s/json/schedule.php",
                            ServerUtilities.HOST, ServerUtilities.VERSION, getString(R.string.username)));
            // Saved before the null check, so whatever came back is written, null included.
            Schedule.saveInPrefrecenc(scheudlePreference);
            if (scheudlePreference != null) {
                return true;
            } else {

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isDataAvailable) {
            super.onPostExecute(isDataAvailable);
            if (isDataAvailable) {
                try {
                    // Takes the day's array, then the channel at the "position" argument (default
                    // 0), then its channel_schedule. On a JSONException, the previous adapter
                    // stays and is set again.
                    JSONArray dayArray = Schedule.getJsonObject(Schedule.getPreference(), getArguments().getString("day"));
                    JSONObject channelObject = dayArray.getJSONObject(getArguments().getInt("position", 0));
                    scheduleAdapter = new ScheduleAdapter(channelObject.getJSONArray("channel_schedule"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                scheduleListView.setAdapter(scheduleAdapter);
            }
            // Runs on both outcomes, restoring scrolling and stopping the spinner.
            scheduleListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }


}
