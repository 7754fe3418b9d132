/*
 * Lists MixCloud shows from the JSON that MixCloud keeps in preferences, and a tap opens
 * FullMixCloudFragment with the show's track url. Pull-to-refresh runs MixCloudAsyncTask, which
 * downloads mixcloud.json in the background and saves it through MixCloud. Back on the main
 * thread, the task rebuilds the adapter from the saved copy. When the cache is empty at start, an
 * alert says there are no shows. On phones the options menu hides its first three items and shows
 * the fourth.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.MixCloudAdapter;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.MixCloud;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * MixCloud shows: the cached mixcloud.json; a tap opens FullMixCloudFragment with the show's url.
 */
public class MixCloudFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    ListView mixCloudListView;
    /**
     * The same array goes to the adapter, so onItemClick's position indexes it directly; a refresh
     * replaces both together.
     */
    JSONArray mixCloudArray;
    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list_layout, null);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Items are addressed by fixed index, so the menu must hold at least four items in this order.
     * Items 0 to 2 are hidden and disabled on phones, and item 3 is shown. Tablets keep the menu
     * as inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!Desing.isTabletDevice()) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }
    }

    public void initViews(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLatout);
        mixCloudListView = (ListView) rootView.findViewById(R.id.refershListView);

        // A null or empty cache leaves the list without an adapter and shows the alert instead.
        // The alert is skipped when the fragment has no activity.
        mixCloudArray = MixCloud.getJsonObject(MixCloud.getPreference());
        if (mixCloudArray != null && mixCloudArray.length() > 0) {
            CommonCode.getInstance().setDividerInList(mixCloudListView, getResources());
            mixCloudListView.setAdapter(new MixCloudAdapter(mixCloudArray, null, getActivity()));
        } else if (getActivity() != null) {
            new AlertHelper(getActivity()).setTitleText(getString(R.string.MixCloud))
                    .setContentText(String.format(getString(R.string.no_mixcloud), getString(R.string.app_name)))
                    .setConfirmText(getString(R.string.ok)).setFontStyle(FontHelper.getRegularType()).show();
        }

        // The listeners are set even when the list is empty, so a pull-to-refresh can still fill
        // it later.
        mixCloudListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        if (!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Bundle bundle = new Bundle();
            // Needs an entry at that position with the track url key; otherwise a JSONException is
            // printed and nothing opens.
            bundle.putString("url", mixCloudArray.getJSONObject(position).getString(MixCloud.mixcloud_track_url));
            FullMixCloudFragment fullMixCloudFragment = new FullMixCloudFragment();
            fullMixCloudFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Tablets replace the content frame, while phones add the detail on top of the list.
            // Both join MENU_STACK, so back returns to the list.
            if (Desing.isTabletDevice()) {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left
                        , R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, fullMixCloudFragment, FullMixCloudFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left
                        , R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.mainFrameLayout, fullMixCloudFragment, FullMixCloudFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Switched off while the download runs and switched back on in onPostExecute, whatever the
        // result.
        mixCloudListView.setScrollContainer(false);
        new MixCloudAsyncTask().execute();
    }

    private class MixCloudAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The URL is built from the server host, the app's username string and the JSON
            // version. The time query parameter with the current milliseconds makes every request
            // URL different.
            String url = String.format("https://%s.radiohost.example/account/users.assets/%s/json/%s/mixcloud.json", ServerUtilities.HOST, CommonCode.getString(R.string.username), ServerUtilities.VERSION);
            String mixcloudJson = ServerUtilities.getJsonParsing(url + "?time=" + System.currentTimeMillis());
            // getJsonParsing returns null on failure. Nothing is saved then, and the list keeps
            // its old data.
            if (mixcloudJson != null) {
                MixCloud.saveInPrefrecenc(mixcloudJson);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The fragment may have been detached while the download ran; getResources and
            // getActivity need it attached, so the task stops here.
            if (!isAdded()) {
                return;
            }
            // On failure the old adapter stays, but the scroll flag and the refresh spinner are
            // still reset below.
            if (success) {
                mixCloudArray = MixCloud.getJsonObject(MixCloud.getPreference());
                if (mixCloudArray != null) {
                    CommonCode.getInstance().setDividerInList(mixCloudListView, getResources());
                    mixCloudListView.setAdapter(new MixCloudAdapter(mixCloudArray, null, getActivity()));
                }
            }
            mixCloudListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
