/*
 * Shows the songs stored in the local database's favourites table, loading them with a background
 * task while a progress bar is visible. Once loaded, the current station's channel settings may
 * override the artist thumbnail mode. The list is set only when at least one song exists. Tapping
 * a song opens FullScreenImageActivity with the song's name, its stored JSON and the thumbnail
 * mode.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorvanix.unicornradio.FullScreenImageActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.FavoriteSongsAdapter;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class shows the favourites songs list.
 *
 */
public class FavoriteSongsFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    //Data members.
    ListView favoritesListView;
    ProgressBar progressBar;
    FavoriteSongsAdapter favoriteSongsAdapter;
    /**
     * Stays Show unless the current station's channel entry has an "artist_thumb_status" value.
     */
    Channel.ArtistThumbStatus artistThumbStatus = Channel.ArtistThumbStatus.Show;

    public FavoriteSongsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.menu_listview_layout,
                container, false);

        initViews(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones, the first three menu items are hidden and disabled and the fourth is shown.
        // This assumes the menu holds at least four items. Tablets keep the menu unchanged.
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

    /**
     * Changes in UI if needed and set listeners for UI components if needed.
     *
     * @param view
     */
    public void initViews(View view) {
        favoritesListView = (ListView) view.findViewById(R.id.menulistView);
        progressBar = (ProgressBar) view
                .findViewById(R.id.menulistViewProgressBar);
        favoritesListView.setOnItemClickListener(this);
        CommonCode.getInstance().setDividerInList(favoritesListView,getResources());
        //for tablet device we are giving theme background color so no need to check that
        if (!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));

        }
        // Stays visible until FavoriteAsyncTask finishes.
        progressBar.setVisibility(View.VISIBLE);
        new FavoriteAsyncTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Each adapter item is a row with "song_name" and "song_json" columns. The adapter is set
        // only for a non-empty list, so a tap always finds one.
        ContentValues contentValues = favoriteSongsAdapter
                .getItem(position);
        String songName = contentValues.getAsString("song_name");
        String songJson = contentValues.getAsString("song_json");
        Intent intent = new Intent(getActivity(),
                FullScreenImageActivity.class);
        intent.putExtra("song", songName);
        intent.putExtra("json", songJson);
        // Sent as an ordinal, so the receiver must map it back by ordinal. Reordering the enum
        // constants would change its meaning.
        intent.putExtra("artist_thumb_status", artistThumbStatus.ordinal());
        startActivity(intent);

    }

    /**
     * Reads the songs from the favorite table of the DB.
     *
     *
     */
    private class FavoriteAsyncTask extends
            AsyncTask<Void, Void, List<ContentValues>> {
        @Override
        protected List<ContentValues> doInBackground(Void... params) {
            // A detached fragment has no activity to open the database with, so no read is
            // attempted.
            if (!isAdded()) {
                return null;
            }

            List<ContentValues> contentValues = null;
            DatabaseHelper databaseHelper = DatabaseHelper
                    .getInstance(getActivity());
            // Reads only when the database opens and closes it right after. Otherwise null is
            // returned, and onPostExecute only hides the progress bar.
            if (databaseHelper.openDB()) {
                contentValues = databaseHelper.getAllSongsFromTable();
                databaseHelper.closeDB();
            }

            return contentValues;
        }

        @Override
        protected void onPostExecute(List<ContentValues> contentValuesList) {
            super.onPostExecute(contentValuesList);
            if (!isAdded()) {
                return;
            }

            progressBar.setVisibility(View.INVISIBLE);
            if (contentValuesList != null) {

                // Looks up the current station's entry in the saved channel array. Any failure
                // there is logged and keeps the default thumbnail mode.
                int currentStation = Channel.getCurrentStation();
                try{
                    JSONArray channels = Channel.getJsonObject(Channel.getPreference());
                    JSONObject listObj = channels.getJSONObject(currentStation);

                    if (listObj.has("artist_thumb_status")) {
                        artistThumbStatus = CommonCode.getInstance().getArtistThumbStatus(listObj.getString("artist_thumb_status"));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                // An empty favourites table shows a toast and no adapter is set.
                if (contentValuesList.size() == 0) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.favorite_no_like),
                            Toast.LENGTH_LONG).show();
                } else {

                    favoriteSongsAdapter = new FavoriteSongsAdapter(contentValuesList,
                            getActivity(), artistThumbStatus);
                    favoritesListView.setAdapter(favoriteSongsAdapter);

                }
            }
        }

    }

}
