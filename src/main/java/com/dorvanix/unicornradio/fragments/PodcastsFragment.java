/*
 * Lists the podcasts cached through Playlist and opens PodcastPlayerFragment2 for a tapped entry,
 * passing that entry's JSON as the "json" argument. Pull to refresh downloads the podcast list on
 * a background thread, saves it through Playlist and rebuilds the adapter from the saved copy. The
 * same playlistArray backs both the adapter and the click lookup, and it is replaced only after a
 * successful download.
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
import android.widget.ListView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.PodcastAdapter;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Playlist;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class PodcastsFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    ListView playlistListView;
    SwipeRefreshLayout swipeRefreshLayout;
    JSONArray playlistArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list_layout,null);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Same menu rule as the player: tablets keep the menu, while on phones the first three
        // host items are hidden and disabled and the fourth is shown, which assumes at least four
        // items.
        if(Desing.isTabletDevice())
            return;

        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);
    }


    public void initViews(View view){
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLatout);
        playlistListView = (ListView) view.findViewById(R.id.refershListView);
        // Reads only the cached copy; nothing is fetched until the user pulls to refresh.
        playlistArray = Playlist.getJsonObject(Playlist.getPreference());
        if(playlistArray != null && playlistArray.length() > 0){
            PodcastAdapter playlistAdapter = new PodcastAdapter(playlistArray,getActivity());
            CommonCode.getInstance().setDividerInList(playlistListView,getResources());
            playlistListView.setAdapter(playlistAdapter);
        }
        else {
            // With nothing cached, no adapter is set and this dialog tells the user, with its
            // message formatted with the app name. The list stays empty until a refresh succeeds.
            new AlertHelper(getActivity()).
                    setTitleText(getString(R.string.Podcast)).
                    setContentText(String.format(getString(R.string.no_playlist), getString(R.string.app_name))).
                    setConfirmText(getString(R.string.ok)).
                    setFontStyle(FontHelper.getRegularType()).
                    show();
        }

        if(!Desing.isTabletDevice())
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        playlistListView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Bundle bundle = new Bundle();
            // position indexes playlistArray directly. This holds because the adapter is built
            // from the same array and is always replaced together with it.
            bundle.putString("json", playlistArray.getJSONObject(position).toString());
            Fragment fragment = new PodcastPlayerFragment2();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Tablets replace the list. Phones add the player above it, which leaves the list in
            // the container underneath. Both transactions go on the MENU_STACK back stack, so Back
            // returns to the list.
            if(Desing.isTabletDevice()){
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, fragment, PodcastPlayerFragment2.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            }
            else {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.mainFrameLayout, fragment, PodcastPlayerFragment2.class.getSimpleName()).addToBackStack("MENU_STACK").commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Scrolling is turned off while loading and turned back on in onPostExecute, whether or
        // not the load succeeds.
        playlistListView.setScrollContainer(false);
        PlaylistAsyncTask asyncTask = new PlaylistAsyncTask();
        asyncTask.execute();
    }

    private class PlaylistAsyncTask extends AsyncTask<Void,Void,Boolean>{

        @Override
        protected Boolean doInBackground(Void... params) {
            // The current-time query parameter makes each request URL distinct.
            String url = String.format("https://%s.radioapp.example/account/users.assets/%s/json/%s/podcast.json",ServerUtilities.HOST,CommonCode.getString(R.string.username),ServerUtilities.VERSION) + "?time=" + System.currentTimeMillis();

            String response = ServerUtilities.getJsonParsing(url);
            // A failed fetch (null) leaves the stored copy untouched and reports false.
            if (response != null)
                Playlist.saveInPreference(response);

            if(response != null)
                return true;
            else
                return false ;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The fragment may have been removed during the download. Without this check,
            // getActivity and getResources below would fail.
            if (!isAdded()) {
                return;
            }
            if(success){
                // On success the list is reread from the saved preference rather than from the
                // response, keeping the adapter and playlistArray in step for onItemClick.
                playlistArray = Playlist.getJsonObject(Playlist.getPreference());
                PodcastAdapter playlistAdapter = new PodcastAdapter(playlistArray,getActivity());
                CommonCode.getInstance().setDividerInList(playlistListView,getResources());
                playlistListView.setAdapter(playlistAdapter);
            }
            // This runs on failure too, so the refresh spinner always stops and scrolling returns.
            playlistListView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
