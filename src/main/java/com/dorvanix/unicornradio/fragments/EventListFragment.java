/*
 * Lists events in an expandable list grouped by month, starting at the current month and wrapping
 * through the year. The list is first drawn from the Events model. A swipe-to-refresh runs
 * EventsAsyncTask, which fetches the "events" API, saves it into the model and redraws through
 * updateUI. eventList is shared between updateUI and the child-click listener, so group and child
 * positions index it directly. Tapping an event pushes an EventDetailFragment with that event as
 * its argument.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.EventListAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.EventData;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.events.MonthEvents;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;
import com.dorvanix.unicornradio.helper.DateHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class EventListFragment extends Fragment {
    ExpandableListView eventsListView;
    /**
     * Source of the event JSON. updateUI reads it, and the refresh task writes into it.
     */
    Events eventsModel;
    /**
     * Holds the last array read by updateUI.
     */
    JSONArray eventsJsonArray;
    /**
     * Month groups in display order, shared by the adapter and the click listener.
     */
    ArrayList<MonthEvents> eventList = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;

    public EventListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);
        initViews(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    private void initViews(View view) {

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLatout);

        eventsListView = (ExpandableListView) view.findViewById(R.id.refershListView);


        eventsModel = new Events();
        // Draws whatever the model already holds, without waiting for a network refresh.
        updateUI();

        //for tablet device we are giving theme background color so no need to check that
        if (!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));

        }

        eventsListView.setGroupIndicator(null);
        eventsListView.setDivider(null);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turned off while the fetch runs and turned back on in onPostExecute.
                eventsListView.setScrollContainer(false);
                new EventsAsyncTask().execute();
            }
        });
    }

    /**
     * Fetches the events on a background thread. It returns true only when the server gave a
     * non-null response, which has then been saved.
     */
    private class EventsAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            String eventsStr = ServerUtilities.getJsonWithAPI("events",AppController.getInstance());
            if (eventsStr!=null) {
                eventsModel.saveInPreference(eventsStr);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The fragment may have been detached during the fetch. Touching its views or
            // resources then would fail, so the result is dropped.
            if (!isAdded()) {
                return;
            }

            if (success) {
                // A failed fetch keeps the current list. The refresh spinner stops in both cases.
                updateUI();
            }

            eventsListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);

        }

    }

    private void updateUI() {

        // Cleared first so a redraw replaces the groups instead of appending to them.
        eventList.clear();

        if(eventsModel != null && (eventsJsonArray = eventsModel.getJsonObject())!=null) {
            // Groups events by month number as a string key, creating one MonthEvents on the first
            // event of each month.
            HashMap<String, MonthEvents> eventsHashMap = new HashMap<>();
            for (int i = 0; i < eventsJsonArray.length(); i++) {
                EventData eventData = null;
                try {
                    eventData = new EventData(eventsJsonArray.getJSONObject(i));
                    String strMonth = Integer.toString(eventData.eventMonth);

                    MonthEvents monthEvents;
                    if (eventsHashMap.containsKey(strMonth)) {
                        monthEvents = eventsHashMap.get(strMonth);
                    } else {
                        monthEvents = new MonthEvents();
                        monthEvents.monthOfEvent = eventData.eventMonth;
                        eventsHashMap.put(strMonth, monthEvents);
                    }
                    monthEvents.eventDataArrayList.add(eventData);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Walks 12 months from the current one and wraps past 11 to 0. With a current month of
            // 10, the order is 10, 11, 0, 1 … 9. Only keys 0 to 11 are checked, so events with any
            // other month value are never listed.
            int currentMon = DateHelper.getMonth();

            for (int monthPosition = 0; monthPosition < 12; monthPosition++) {
                if (currentMon > 11) {
                    currentMon = 0;
                }
                String monthKey = Integer.toString(currentMon);

                if (eventsHashMap.containsKey(monthKey)) {
                    MonthEvents monthEvents = eventsHashMap.get(monthKey);
                    eventList.add(monthEvents);
                }
                currentMon = currentMon + 1;
            }
        }
        // Any non-empty result gets a fresh adapter and click listener.
        if (eventList.size() > 0) {
            EventListAdapter adapter = new EventListAdapter(getActivity(),eventList);
            eventsListView.setAdapter(adapter);

            eventsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    // Positions index eventList directly because the adapter was built from that
                    // same list in the same order.
                    onEventItemClick(eventList.get(groupPosition).eventDataArrayList.get(childPosition));

                    return false;
                }
            });

            // Opens the first group, which is the nearest month that has events.
            eventsListView.expandGroup(0);
        }else{
            // Nothing to show: an adapter from an earlier load is refreshed, then a dialog tells
            // the user there are no events.
            if (eventsListView.getExpandableListAdapter() != null) {
                ((EventListAdapter) eventsListView.getExpandableListAdapter()).notifyDataSetChanged();
            }
            String title = getString(R.string.Events);
            String message = String.format(getString(R.string.no_events),getString(R.string.app_name));
            String okText = getString(R.string.ok);
            AlertHelper alertHelper = new AlertHelper(getActivity());
            alertHelper.setTitleText(title).setContentText(message).setConfirmText(okText).setFontStyle(FontHelper.getRegularType()).show();

        }
    }

    private void onEventItemClick(EventData eventData) {

        // The event travels as a parcelable under Events.EventModel, the key
        // EventDetailFragment.initViews reads.
        EventDetailFragment eventDetailFragment = new EventDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(Events.EventModel, eventData);
        eventDetailFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Tablets replace the current fragment, while phones add the detail on top of the list.
        // Both go on the back stack, so Back returns to the list.
        if (Desing.isTabletDevice()) {
            ft
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                            R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, eventDetailFragment,
                    EventDetailFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK")
                    .commit();
        } else {

            ft
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                            R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.mainFrameLayout, eventDetailFragment ,
                    EventDetailFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK")
                    .commit();
        }
    }
}
