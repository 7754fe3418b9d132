/*
 * Lists the questions of the polls stored in preferences and opens a poll when its row is tapped.
 * If the database reports that poll id as present, the results screen opens with the id; otherwise
 * the question screen gets the poll's JSON. A swipe to refresh runs PollsAsyncTask, which
 * downloads the polls list and stores it in preferences. On success it rebuilds pollsArray and the
 * list from the stored copy. pollsArray is shared by the list setup, the click handler and the
 * task, and a row's position is used as an index into it.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Polls;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PollsFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Parsed polls, walked in order to build the adapter's strings, so row i is item i. It can be
     * null when nothing usable is stored, which initViews checks.
     */
    JSONArray pollsArray;
    ListView pollsListView;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.refresh_list_layout, null);
        initViews(root);
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Same rule as the results screen: phones hide and disable the first three items and show
        // the fourth, which needs at least four items.
        super.onCreateOptionsMenu(menu, inflater);
        if (Desing.isTabletDevice())
            return;
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);
    }

    public void initViews(View root) {
        if (!Desing.isTabletDevice()) {
            //background
            root.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLatout);
        pollsListView = root.findViewById(R.id.refershListView);
        pollsListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The first list comes from the stored copy with no network call; fresh data arrives only
        // through a swipe refresh.
        String json = Polls.getPreference();
        pollsArray = Polls.getJsonObject(json);
        List<String> stringList = new ArrayList();

        try {

            // A null or empty array shows an alert instead of a list, and only while an activity
            // is attached, since the alert is built on it.
            if (pollsArray != null && pollsArray.length() > 0) {

                // A row without a question throws out to the catch before setAdapter, so one bad
                // row leaves the whole list empty.
                for (int i = 0; i < pollsArray.length(); i++) {
                    stringList.add(pollsArray.getJSONObject(i).getString("question"));
                }
                ArrayAdapter arrayAdapter;
                if (Desing.isLightMode()) {
                    arrayAdapter = new ArrayAdapter(getActivity(), R.layout.light_textview, stringList);
                } else {
                    arrayAdapter = new ArrayAdapter(getActivity(), R.layout.dark_textview, stringList);
                }

                CommonCode.getInstance().setDividerInList(pollsListView, getResources());

                pollsListView.setAdapter(arrayAdapter);

            } else {
                if (getActivity() != null) {
                    AlertHelper alertHelper = new AlertHelper(getActivity());
                    alertHelper.setTitleText(getString(R.string.Polls))
                            .setContentText(String.format(getString(R.string.no_polls), getString(R.string.app_name)))
                            .setConfirmText(getString(R.string.ok))
                            .setFontStyle(FontHelper.getRegularType())
                            .show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The database is opened for the lookup and closed after the transaction is committed; if
        // openDB returns false the tap does nothing.
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());
            if (databaseHelper.openDB()) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // For example, a poll id already in the table opens PollResultsFragment with that
                // id, and any other poll opens PollQueastionFragment with the whole poll object.
                if (databaseHelper.isPollInTable(pollsArray.getJSONObject(position).getString("poll_id"))) {
                    Fragment fragment = new PollResultsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("poll_id", pollsArray.getJSONObject(position).getString("poll_id"));
                    fragment.setArguments(bundle);

                    // On tablets the new fragment replaces the current one in mainFrameLayout. On
                    // phones it is added on top, so this list stays underneath. Either way the
                    // back stack entry lets Back return here.
                    if (Desing.isTabletDevice()) {

                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_right)
                                .replace(R.id.mainFrameLayout, fragment, PollResultsFragment.class.getSimpleName())
                                .addToBackStack("MENU_STACK").commit();
                    } else {

                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_right)
                                .add(R.id.mainFrameLayout, fragment, PollResultsFragment.class.getSimpleName())
                                .addToBackStack("MENU_STACK").commit();
                    }

                } else {
                    // The poll travels as a string because a Bundle cannot hold a JSONObject.
                    String json = pollsArray.getJSONObject(position).toString();
                    Fragment fragment = new PollQueastionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("json", json);
                    fragment.setArguments(bundle);

                    if (Desing.isTabletDevice()) {

                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_right)
                                .replace(R.id.mainFrameLayout, fragment, PollQueastionFragment.class.getSimpleName())
                                .addToBackStack("MENU_STACK").commit();
                    } else {
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_right)
                                .add(R.id.mainFrameLayout, fragment, PollQueastionFragment.class.getSimpleName())
                                .addToBackStack("MENU_STACK").commit();
                    }
                }

                databaseHelper.closeDB();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Turned off while the task runs and turned back on at the end of onPostExecute.
        pollsListView.setScrollContainer(false);
        PollsAsyncTask pollsAsyncTask = new PollsAsyncTask();
        pollsAsyncTask.execute();

    }

    private class PollsAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // The time query makes each request URL differ, e.g. ?time=12345 then ?time=12399, so
            // an HTTP cache cannot answer with an older list.
            String URL = String.format("https://%s.pollhost.example/account/users.assets/%s/json/%s/polls.json", ServerUtilities.HOST, CommonCode.getString(R.string.username), ServerUtilities.VERSION) + "?time=" + System.currentTimeMillis();
            String response = ServerUtilities.getJsonParsing(URL);
            if (response != null && Polls.getJsonObject(response) == null)
                response = null;    // not a list of polls: keep the stored ones
            // Only a response that parsed as a polls list is saved, so a failed or bad download
            // keeps the earlier stored list. The returned flag tells onPostExecute whether there
            // is anything new.
            if (response != null)
                Polls.saveInPrefrecenc(response);

            if (response != null)
                return true;
            else
                return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Returns before touching views of a detached fragment; the spinner and scrolling are
            // then left as they are.
            if (!isAdded())
                return;

            if (result) {
                // Rebuilt from the copy just saved, so pollsArray matches what preferences hold.
                pollsArray = Polls.getJsonObject(Polls.getPreference());
                List<String> stringList = new ArrayList();

                for (int i = 0; i < pollsArray.length(); i++) {
                    // Here the try is per row, so a row without a question is skipped and the rest
                    // are still listed.
                    try {
                        stringList.add(pollsArray.getJSONObject(i).getString("question"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ArrayAdapter arrayAdapter;
                if (Desing.isLightMode()) {
                    arrayAdapter = new ArrayAdapter(getActivity(), R.layout.light_textview, stringList);
                } else {
                    arrayAdapter = new ArrayAdapter(getActivity(), R.layout.dark_textview, stringList);
                }

                CommonCode.getInstance().setDividerInList(pollsListView, getResources());

                pollsListView.setAdapter(arrayAdapter);
            }

            // Reached on success and failure alike, so the spinner stops and scrolling returns
            // even when nothing new was downloaded.
            pollsListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
