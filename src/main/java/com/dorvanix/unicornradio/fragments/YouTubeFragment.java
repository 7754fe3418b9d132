/*
 * Shows the YouTube list through a YouTubeAdapter, refreshes it on a swipe, and opens a tapped
 * item in a FullYouTubeFragment. initViews sets the adapter at once and shows an alert when it has
 * no items. A swipe runs YouTubeAsyncTask, which downloads the list, saves it with
 * YouTube.saveInPrefrecenc and, on success, sets a new adapter. A tap passes that row's item as a
 * string in the new fragment's arguments.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.YouTubeAdapter;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.YouTube;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

public class YouTubeFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeRefreshLayout;
    ListView youtubeListView;
    YouTubeAdapter youTubeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent given, the layout's root layout_ attributes are not turned into layout
        // parameters.
        View v = inflater.inflate(R.layout.refresh_list_layout, null);
        initViews(v);
        setHasOptionsMenu(true);
        return v;
    }


    /**
     * Same rule as the webcam list: tablets keep the menu, while phones hide and disable items 0
     * to 2 and show item 3.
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


    public void initViews(View v) {
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLatout);
        youtubeListView = (ListView) v.findViewById(R.id.refershListView);
        youTubeAdapter = new YouTubeAdapter();
        youtubeListView.setAdapter(youTubeAdapter);

        int deviderID = Desing.isLightMode() ? R.mipmap.light_devider : R.mipmap.dark_devider;
        Drawable deviderDrawable = ResourcesCompat.getDrawable(getResources(), deviderID, null);
        youtubeListView.setDivider(deviderDrawable);


        youtubeListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        if (!Desing.isTabletDevice()) {
            v.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

        // The empty-list alert is shown only here, when the view is built; a refresh that brings
        // no items shows none.
        if (youTubeAdapter.getCount() == 0) {
            if (getActivity() != null) {
                new AlertHelper(getActivity())
                        .setTitleText(getString(R.string.Youtube))
                        .setContentText(String.format(getString(R.string.no_youtube), getString(R.string.app_name)))
                        .setConfirmText(getString(R.string.ok))
                        .setFontStyle(FontHelper.getRegularType()).show();
            }
        }
    }

    private class YouTubeAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... notUse) {
            String parseUrl = String.format("https://%s.radiohost.example/account/users.assets/%s/json/%s/youtube.json",
                    ServerUtilities.HOST, CommonCode.getString(R.string.username), ServerUtilities.VERSION);
            // The time parameter makes every request URL unique, and only a non-null reply is
            // saved.
            String json = ServerUtilities.getJsonParsing(parseUrl + "?time=" + System.currentTimeMillis());
            if (json != null) YouTube.saveInPrefrecenc(json);
            return json != null ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // On failure the existing adapter stays; either way scrolling and the spinner are
            // restored.
            if (success) {
                youTubeAdapter = new YouTubeAdapter();
                youtubeListView.setAdapter(youTubeAdapter);
            }
            youtubeListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item must be a String here, or the cast throws ClassCastException.
        String jsonString = (String) youTubeAdapter.getItem(position);
        FullYouTubeFragment fullYouTubeFragment = new FullYouTubeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("json", jsonString);
        fullYouTubeFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Tablets replace the current fragment in mainFrameLayout, while phones add the new one
        // over this list and leave the list in place underneath. Both go on the MENU_STACK back
        // stack, so Back returns to the list.
        if (Desing.isTabletDevice()) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, fullYouTubeFragment, FullYouTubeFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
        } else {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.mainFrameLayout, fullYouTubeFragment, FullYouTubeFragment.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
        }
    }

    @Override
    public void onRefresh() {
        youtubeListView.setScrollContainer(false);
        new YouTubeAsyncTask().execute();
    }
}
