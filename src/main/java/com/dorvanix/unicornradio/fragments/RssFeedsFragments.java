/*
 * Shows a swipe-to-refresh list of RSS feed names and opens an RssFragment for the tapped feed.
 * initView builds the rows from the stored list (RSS.getPreference() parsed by RSS.getJsonObject)
 * and keeps the parsed array in rssArray. The click listener indexes rssArray by row position, so
 * rows and array entries must stay in the same order. A pull starts RssAsyncTask, which downloads
 * the list on a background thread and saves it only when it parses. Back on the UI thread, it
 * rebuilds rssArray and the adapter from the saved copy.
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
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.RSS;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RssFeedsFragments extends Fragment {

    ListView rssListView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Parsed feed list behind the rows. It is replaced on each successful refresh, and it stays
     * null or empty when nothing usable is stored.
     */
    JSONArray rssArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list_layout, container, false);
        initView(view);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * On phones, hides and disables the first three menu items and shows the fourth; on tablets,
     * the inflated menu is left untouched. Relies on the menu holding at least four items.
     */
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

    public void initView(View view) {
        // Without an attached activity, neither the adapter nor the alert can be built, so the
        // whole setup is skipped, listeners included.
        if (getActivity() == null) {
            return;
        }
        rssListView = (ListView) view.findViewById(R.id.refershListView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLatout);
        // May be null when the stored string does not parse as a list; the branch below treats
        // null and an empty array alike.
        rssArray = RSS.getJsonObject(RSS.getPreference());
        List<String> rssList = new ArrayList<>();
        try {
            if (!Desing.isTabletDevice()) {
                view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
            }
            if (rssArray != null && rssArray.length() > 0) {
                // An entry without rss_name throws JSONException, which jumps to the catch before
                // setAdapter, leaving the list with no rows at all.
                for (int i = 0; i < rssArray.length(); i++) {
                    JSONObject jsonObject = rssArray.getJSONObject(i);
                    rssList.add(jsonObject.getString("rss_name"));
                }
                ArrayAdapter<String> rssAdapter;
                if (Desing.isLightMode()) {
                    rssAdapter = new ArrayAdapter<String>(getActivity(), R.layout.light_textview, rssList);
                } else {
                    rssAdapter = new ArrayAdapter<String>(getActivity(), R.layout.dark_textview, rssList);
                }
                CommonCode.getInstance().setDividerInList(rssListView, getResources());
                rssListView.setAdapter(rssAdapter);
            } else if (getActivity() != null) {
                AlertHelper alertHelper = new AlertHelper(getActivity());
                alertHelper.setTitleText(getString(R.string.RSS)).setContentText("No RSS available").
                        setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Row position maps one to one onto rssArray, since every row came from the entry at the
        // same index.
        rssListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                try {
                    JSONObject jsonObject = rssArray.getJSONObject(position);
                    RssFragment rssFragment = new RssFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", jsonObject.getString("rss_name"));
                    bundle.putString("url", jsonObject.getString("rss_url"));
                    // Logo is shown unless the entry's rss_top_logo equals "hide" in any letter
                    // case. For example, "HIDE" gives false, while "show" or a missing key gives
                    // true; the flag is always put in the bundle.
                    boolean showTopLogo = true;
                    if (jsonObject.has("rss_top_logo")){
                        String hideShow = jsonObject.getString("rss_top_logo");
                        if (hideShow != null && hideShow.equalsIgnoreCase("hide")){
                            showTopLogo = false;
                        }
                    }
                    bundle.putBoolean("rss_top_logo", showTopLogo);
                    rssFragment.setArguments(bundle);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Tablets replace the content of mainFrameLayout, while phones add on top of
                    // it. Both go on the MENU_STACK back stack, so Back returns to this list.
                    if (Desing.isTabletDevice()) {
                        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_right).
                                replace(R.id.mainFrameLayout, rssFragment).addToBackStack("MENU_STACK").commit();
                    } else {
                        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_right).
                                add(R.id.mainFrameLayout, rssFragment).addToBackStack("MENU_STACK").commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paired with setScrollContainer(true) in onPostExecute, which runs whether or not
                // the download succeeded.
                rssListView.setScrollContainer(false);
                new RssAsyncTask().execute();

            }
        });
    }

    /**
     * Fetches this app user's feed list from the server and reports whether a usable copy was
     * saved to preferences.
     */
    private class RssAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // The current time in milliseconds is appended as a query parameter, so every request
            // URL differs and no cached response is reused.
            String rssPreference = ServerUtilities.
                    getJsonParsing(String.format("https://%s.radioapps.example/account/users.assets/%s/json/%s/rss.json",
                            ServerUtilities.HOST, CommonCode.getString(R.string.username), ServerUtilities.VERSION) + "?time=" + System.currentTimeMillis());
            if (rssPreference != null && RSS.getJsonObject(rssPreference) == null)
                rssPreference = null;    // not a list of feeds: keep the stored ones
            if (rssPreference != null)
                RSS.saveInPrefrecenc(rssPreference);
            // True only when the body was downloaded, parsed as a list and saved. A failed
            // download or an unparseable body gives false and leaves the stored list as it was.
            if (rssPreference != null) {
                return true;
            } else {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean isDataAvailable) {
            super.onPostExecute(isDataAvailable);
            // The fragment may have been detached while the download ran; then no view is touched.
            if (getActivity() == null) {
                return;
            }
            if (isDataAvailable) {
                // Read back from preferences, which hold exactly what doInBackground saved, so
                // rssArray and the new rows come from one source.
                rssArray = RSS.getJsonObject(RSS.getPreference());
                List<String> rssList = new ArrayList<>();
                for (int i = 0; i < rssArray.length(); i++) {
                    // Each entry is parsed in its own try, so an entry without rss_name is left
                    // out while the rest still appear.
                    try {
                        JSONObject jsonObject = rssArray.getJSONObject(i);
                        rssList.add(jsonObject.getString("rss_name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ArrayAdapter<String> rssAdapter;
                if (Desing.isLightMode()) {
                    rssAdapter = new ArrayAdapter<String>(getActivity(), R.layout.light_textview, rssList);
                } else {
                    rssAdapter = new ArrayAdapter<String>(getActivity(), R.layout.dark_textview, rssList);
                }
                CommonCode.getInstance().setDividerInList(rssListView, getResources());
                rssListView.setAdapter(rssAdapter);
            }
            // Reached on both outcomes once attached, so the spinner stops even when the download
            // failed.
            rssListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
