/*
 * Lists every episode of one season, whose id comes from the "season_id" argument, in a
 * pull-to-refresh list. onRefresh sends a Volley request with this fragment as both the success
 * and the error listener; onResponse builds and keeps an EpisodesAdapter, and both callbacks stop
 * the refresh spinner. onResume reuses the kept adapter or triggers the first load. Tapping a row
 * opens EpisodeFragment with that row's JSON as its "json" argument, and the adapter's play button
 * calls back into onPlayButtonClicked.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.jeremyfeinstein.slidingmenu.lib.DeprecateHelper;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.EpisodesAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodesFragment extends VodFragment implements Response.Listener<JSONArray>, Response.ErrorListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, VodPlayInterface {

    ListView episodesListView;
    EpisodesAdapter episodesAdapter;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list_layout, container, false);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Same phone and tablet menu handling as EpisodeFragment, again assuming at least four
        // menu items.
        super.onCreateOptionsMenu(menu, inflater);
        if (Desing.isTabletDevice()) {
            return;
        } else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);

            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(SeasonsFragment.class.getSimpleName(), "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter field outlives the view, so returning from EpisodeFragment through the back
        // stack reattaches the loaded rows to the new list without fetching them again.
        if (episodesAdapter != null) {
            episodesListView.setAdapter(episodesAdapter);
        } else {
            onRefresh();
        }
        Log.d(SeasonsFragment.class.getSimpleName(), "onResume");
    }

    public void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLatout);
        episodesListView = (ListView) view.findViewById(R.id.refershListView);
        if (Desing.isLightMode()) {
            episodesListView.setDivider(DeprecateHelper.getDrawable(getResources(), R.mipmap.light_devider));
        } else {
            episodesListView.setDivider(DeprecateHelper.getDrawable(getResources(), R.mipmap.dark_devider));
        }
        // The configured background colour is applied only on phones; tablets keep the layout's
        // own background.
        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor("background_color");
            view.findViewById(R.id.refreshLinearLayout).setBackgroundColor(Color.parseColor(backgroundColor));
        }
        episodesListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onResponse(JSONArray jsonArray) {
        // Both views are set only by initViews, so these checks skip the UI work if a response
        // arrives before it has run.
        if (episodesListView != null) {
            episodesAdapter = new EpisodesAdapter(getContext(), jsonArray, this, false);
            episodesListView.setAdapter(episodesAdapter);
            // Restores the scroll container setting that onRefresh turned off; the error path
            // below does the same.
            episodesListView.setScrollContainer(true);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (episodesListView != null) {
            episodesListView.setScrollContainer(true);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped row's complete JSON becomes the argument EpisodeFragment parses for its
        // header, its list request and playback.
        JSONObject jsonObject = (JSONObject) adapterView.getItemAtPosition(i);
        try {
            EpisodeFragment episodeFragment = new EpisodeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("json", jsonObject.toString());
            episodeFragment.setArguments(bundle);
            // Replacing the main frame and adding to the back stack lets Back return to this list,
            // where onResume reattaches the kept adapter.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (Desing.isTabletDevice()) {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, episodeFragment, EpisodeFragment.class.getSimpleName()).addToBackStack("MOSAIS_RADIO_STACK").commit();
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, episodeFragment, EpisodeFragment.class.getSimpleName()).addToBackStack("MOSAIS_RADIO_STACK").commit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRefresh() {
        // Also called from onResume on first load, which comes after onCreateView, so
        // episodesListView is already set.
        episodesListView.setScrollContainer(false);
        // Appending the current time in milliseconds makes each URL unique, so Volley's URL-keyed
        // cache cannot serve an earlier list on refresh.
        String episodesUrl = String.format("https://%s.apphost.example/account/users.assets/%s/%s/json/episodes.php?season_id=%s&time=" + System.currentTimeMillis(), ServerUtilities.HOST, ServerUtilities.VERSION, getString(R.string.username), getArguments().getString("season_id", ""));
        JsonArrayRequest episodesJsonArrayRequest = new JsonArrayRequest(episodesUrl, this, this);
        AppController.getInstance().addToRequestQueue(episodesJsonArrayRequest);
    }

    @Override
    public void onPlayButtonClicked(String episode_id, String episode_type, String episode_url, String episode_title, String episode_image_url, int startSecond) {
        if (episode_type.equals("EPISODE_YOUTUBE")) {
            playYouTubeVideo(episode_url, startSecond);
        } else {
            String mimeType = episode_type.contains("MP4") ? "video/mp4" : "application/x-mpegurl";
            playStandardVideo(episode_url, episode_title, episode_image_url, mimeType);
        }
        updateEpisodeViews(episode_id, getString(R.string.username));
    }
}
