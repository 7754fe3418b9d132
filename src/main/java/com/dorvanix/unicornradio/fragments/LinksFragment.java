/*
 * Lists link names from JSON cached in preferences. Tapping one opens a WebFragment with that
 * link's name and URL. Pull-to-refresh downloads the links JSON in the background, saves it to
 * preferences, and rebuilds the list from the saved copy. The click handler looks up entries in
 * the linksArray field by list position, so linksArray must stay in step with the adapter the list
 * shows.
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
import com.dorvanix.unicornradio.dataclass.Links;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinksFragment extends Fragment {

    ListView linksListView;
    SwipeRefreshLayout swipeRefreshLayout;
    JSONArray linksArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.refresh_list_layout, null);
        initView(v);

        setHasOptionsMenu(true);
        return v;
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

    public void initView(View v) {
        linksListView = (ListView) v.findViewById(R.id.refershListView);
        swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLatout);

        // Reads the cached copy only; nothing is fetched until the user pulls to refresh.
        linksArray = Links.getJsonObject(Links.getPreference());
        List<String> linkNames = new ArrayList<String>();

        // A JSONException here, for example an entry without "name", leaves the list without an
        // adapter. The click and refresh listeners are still attached after the catch.
        try {

            if (!Desing.isTabletDevice()) {
                v.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
            }

            // With a null or empty array no adapter is set, and an alert says there are no links.
            if (linksArray != null && linksArray.length() > 0) {

                // Names are added in array order, so list position i names the entry at linksArray
                // index i, which the click handler relies on.
                for (int i = 0; i < linksArray.length(); i++) {
                    linkNames.add(linksArray.getJSONObject(i).getString("name"));
                }

                ArrayAdapter adapter = null;
                // The row layout follows the light or dark design mode, so the text suits the
                // background.
                if (Desing.isLightMode()) {
                    adapter = new ArrayAdapter(getActivity(), R.layout.light_textview, linkNames);
                } else {
                    adapter = new ArrayAdapter(getActivity(), R.layout.dark_textview, linkNames);
                }
                CommonCode.getInstance().setDividerInList(linksListView, getResources());
                linksListView.setAdapter(adapter);

            } else {
                new AlertHelper(getActivity()).setTitleText(getString(R.string.Links))
                        .setContentText(String.format(getString(R.string.no_links), getString(R.string.app_name)))
                        .setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        linksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Uses the clicked position as the index into linksArray.
                    JSONObject jObject = linksArray.getJSONObject(i);

                    WebFragment webFragment = new WebFragment();

                    // The ad view is hidden before the web page is shown.
                    CommonCode.getInstance().hideAddView(getActivity());

                    // WebFragment receives the page title under "title" and the address under
                    // "url".
                    Bundle bundle = new Bundle();
                    bundle.putString("title", jObject.getString("name"));
                    bundle.putString("url", jObject.getString("url"));

                    webFragment.setArguments(bundle);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                    // Tablets replace the main frame's content. Phones add the web page on top, so
                    // this list stays underneath. Both push onto the "MENU_STACK" back stack, so
                    // Back returns to this list.
                    if (Desing.isTabletDevice()) {
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                                .replace(R.id.mainFrameLayout, webFragment)
                                .addToBackStack("MENU_STACK")
                                .commit();
                    } else {
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                                .add(R.id.mainFrameLayout, webFragment)
                                .addToBackStack("MENU_STACK")
                                .commit();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Scrolling as a container is turned off while refreshing and turned back on in
                // onPostExecute.
                linksListView.setScrollContainer(false);
                new LinksAsyncTask().execute();
            }
        });


    }

    private class LinksAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // The URL is built from the host, the username string resource and the server version,
            // with a timestamp appended so each request URL is unique.
            String path = String.format("https://%s.appserver.example/account/users.assets/%s/json/%s/links.json"
                    , ServerUtilities.HOST,
                    CommonCode.getString(R.string.username), ServerUtilities.VERSION);
            //Add timeStamp to avoid old Json file
            path += "?time=" + System.currentTimeMillis();

            // A null response means the download failed; preferences are left as they were and the
            // task reports false.
            String response = ServerUtilities.getJsonParsing(path);
            if (response != null)
                Links.saveInPrefrecenc(response);
            if (response != null)
                return true;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The task may finish after the fragment is detached, and getActivity or getResources
            // would then fail.
            if (!isAdded()) {
                return;
            }

            // On success linksArray is replaced before the adapter is rebuilt, keeping click
            // positions in step with the new list.
            if (result) {
                linksArray = Links.getJsonObject(Links.getPreference());
                List<String> linkNames = new ArrayList<String>();
                for (int i = 0; i < linksArray.length(); i++) {
                    try {
                        linkNames.add(linksArray.getJSONObject(i).getString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ArrayAdapter adapter = null;
                if (Desing.isLightMode()) {
                    adapter = new ArrayAdapter(getActivity(), R.layout.light_textview, linkNames);
                } else {
                    adapter = new ArrayAdapter(getActivity(), R.layout.dark_textview, linkNames);
                }
                CommonCode.getInstance().setDividerInList(linksListView, getResources());
                linksListView.setAdapter(adapter);
            }
            // These run whether or not the download succeeded, so the refresh spinner always
            // stops.
            linksListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);

        }
    }
}
