/*
 * Lists galleries from JSON cached in preferences, or shows an alert when the cache holds none.
 * Pull-to-refresh runs a background task that downloads the gallery JSON and saves it back to
 * preferences. On success the task rebuilds the adapter from that saved copy, so both the first
 * load and each refresh read the same stored data.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.GalleriesAdapter;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Gallery;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import org.json.JSONArray;

public class GalleriesFragment extends Fragment {

    ListView galleriesListView;
    SwipeRefreshLayout swipeRefreshLayout;
    JSONArray galleriesJsonArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.refresh_list_layout, null);
        initViews(v);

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

    private void initViews(View v) {

        swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefreshLatout);
        galleriesListView = (ListView) v.findViewById(R.id.refershListView);

        // Reads the cached copy only; no network request happens until the user pulls to refresh.
        galleriesJsonArray = Gallery.getJsonObject(Gallery.getPreference());

        // With a null or empty array the list gets no adapter and an alert explains there are no
        // galleries.
        if (galleriesJsonArray != null && galleriesJsonArray.length() > 0) {
            GalleriesAdapter galleriesAdapter = new GalleriesAdapter(galleriesJsonArray, getActivity());
            CommonCode.getInstance().setDividerInList(galleriesListView, getResources());
            galleriesListView.setAdapter(galleriesAdapter);
        } else {
            new AlertHelper(getActivity()).setTitleText(getString(R.string.Gallery))
                    .setContentText(String.format(getString(R.string.no_galleries), getString(R.string.app_name)))
                    .setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();
        }

        if (!Desing.isTabletDevice()) {
            v.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Scrolling as a container is turned off while refreshing and turned back on in
                // onPostExecute.
                galleriesListView.setScrollContainer(false);
                new GalleryAsyncTask().execute();

            }
        });
    }

    private class GalleryAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // The URL is built from the server host, the username string resource and the server
            // version. The appended timestamp makes every request URL unique, so a cached response
            // is not reused.
            String path = String.format("https://%s.appserver.example/account/users.assets/%s/json/%s/gallery.json"
                    , ServerUtilities.HOST,
                    CommonCode.getString(R.string.username), ServerUtilities.VERSION);
            //Add timeStamp to avoid old Json file
            path += "?time=" + System.currentTimeMillis();

            // A null response means the download failed; the stored copy is then left untouched
            // and the task reports false.
            String response = ServerUtilities.getJsonParsing(path);
            if (response != null)
                Gallery.saveInPrefrecenc(response);
            if (response != null)
                return true;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The fragment may be detached by the time the download finishes, and getActivity or
            // getResources would then fail.
            if (!isAdded()) {
                return;
            }

            // On success the list is rebuilt from preferences, which now hold the response just
            // saved.
            if (result) {
                galleriesJsonArray = Gallery.getJsonObject(Gallery.getPreference());
                GalleriesAdapter galleriesAdapter = new GalleriesAdapter(galleriesJsonArray, getActivity());
                CommonCode.getInstance().setDividerInList(galleriesListView, getResources());
                galleriesListView.setAdapter(galleriesAdapter);
            }

            // These run whether or not the refresh succeeded, so the spinner always stops.
            galleriesListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);

        }
    }
}
