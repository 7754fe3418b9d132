/*
 * Shows the list of playlists cached from the server and lets the user play, pause or shuffle one,
 * or open its tracks. initViews loads the cached JSON through updateUI, which rebuilds the shared
 * PlaylistPlayerManager.playlistModels list and copies it into playlistArray, the list behind the
 * adapter. A swipe refresh fetches fresh JSON in PlaylistAsyncTask, stores it, stops playback and
 * runs updateUI again. Row taps go through twoInOneOptionWithShuffle, which keeps the isPlaying
 * flags and lastPosPlaying in step with the manager. The manager reports back through the
 * TrackPlayerInterface callbacks, which show or hide a buffering dialog and refresh the list.
 */
package com.dorvanix.unicornradio.playlist;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;
import com.dorvanix.unicornradio.playlist.tracks.PlaylistDetailFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PlaylistFragment extends Fragment implements PlaylistOnClick, PlaylistPlayerManager.TrackPlayerInterface {

    PlaylistModel mPlaylistModel;
    SwipeRefreshLayout swipeRefreshLayout;
    ArrayList<PlaylistModel> playlistArray = new ArrayList<>();
    /**
     * Index in playlistArray of the playlist last started or toggled, or -1 when there is none; it
     * decides whether a later tap toggles the current playlist or starts a new one.
     */
    int lastPosPlaying = -1;
    private ListView lvPlaylist;
    private PlaylistAdapter mPlaylistAdapter;
    private AlertHelper progressHud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playlist, container, false);
        initViews(v);
        setHasOptionsMenu(true);
        // When a back-stack change leaves a PlaylistFragment as the top fragment of
        // mainFrameLayout, this listener calls its onResume so it re-syncs its play flags.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(getListener());
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    private void initViews(View v) {
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutPL);
        lvPlaylist = (ListView) v.findViewById(R.id.lvPlaylist);
        mPlaylistModel = new PlaylistModel();
        TextView tvPListTitle = (TextView) v.findViewById(R.id.tvPListTitle);
        FontHelper.applyRegularFontOnTextView(tvPListTitle);
        // Runs before the divider and refresh listener are set, so the list first shows whatever
        // JSON the last successful refresh stored in preferences.
        updateUI();
        if (!Desing.isTabletDevice()) {
            v.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        if (Desing.isLightMode()) {
            lvPlaylist.setDivider(CommonCode.getDrawable(R.mipmap.light_devider, getActivity()));
            tvPListTitle.setTextColor(Color.BLACK);
        } else {
            tvPListTitle.setTextColor(Color.WHITE);
            lvPlaylist.setDivider(CommonCode.getDrawable(R.mipmap.dark_devider, getActivity()));
        }
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Scrolling as a container is turned off for the fetch; onPostExecute turns it
                // back on whatever the result.
                lvPlaylist.setScrollContainer(false);
                new PlaylistAsyncTask().execute();
            }
        });
    }

    private void updateUI() {
        // The manager's list is replaced, not cleared, so the models created here become the ones
        // the manager works with; with no cached JSON it stays empty and the no-playlist alert is
        // shown.
        PlaylistPlayerManager.getInstance().playlistModels = new ArrayList<>();
        if (mPlaylistModel != null) {
            JSONArray jrr = mPlaylistModel.getJsonObject();
            if (jrr != null)
                for (int i = 0; i < jrr.length(); i++) {
                    try {
                        PlaylistModel m = new PlaylistModel(jrr.getJSONObject(i));
                        // Each parsed model is a new object, so the manager's playing instance is
                        // swapped for it and its row is remembered; the play flags and toggle
                        // logic then act on the same object the list shows.
                        if (PlaylistPlayerManager.getInstance().isItPlaylistPlaying(m)) {
                            m.isPlaying = true;
                            PlaylistPlayerManager.getInstance().replaceThisInstanceWithThis(m);
                            lastPosPlaying = i;
                        }
                        PlaylistPlayerManager.getInstance().playlistModels.add(m);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
        // playlistArray holds the same model objects as the manager's list, so a flag changed
        // through either one is seen by both.
        playlistArray.clear();
        for (PlaylistModel pl : PlaylistPlayerManager.getInstance().playlistModels) {
            playlistArray.add(pl);
        }
        if (playlistArray.size() > 0) {
            // The adapter takes a plain Object list, built by convertArrayToObjects, and uses this
            // fragment to handle its button taps.
            mPlaylistAdapter = new PlaylistAdapter(convertArrayToObjects(playlistArray), getContext(), PlaylistAdapter.AdapterPLMode.Playlist, PlaylistFragment.this);
            lvPlaylist.setAdapter(mPlaylistAdapter);
            lvPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openPlaylistDetail(playlistArray.get(position));
                }
            });
        } else {
            lvPlaylist.setAdapter(null);
            if (getActivity() != null) {
                new AlertHelper(getActivity()).setTitleText(getString(R.string.playlist))
                        .setContentText(getString(R.string.no_playlist_found))
                        .setConfirmText(getString(R.string.ok))
                        .setFontStyle(FontHelper.getRegularType()).show();
            }
        }
    }

    private ArrayList<Object> convertArrayToObjects(ArrayList<PlaylistModel> playlistModels) {
        ArrayList<Object> arr = new ArrayList<>();
        for (PlaylistModel p : playlistModels) {
            arr.add(p);
        }
        return arr;
    }

    private void openPlaylistDetail(PlaylistModel playlistModel) {
        // The selected playlist is stored on the manager before the detail fragment is created;
        // nothing is passed to the fragment itself.
        PlaylistPlayerManager.getInstance().currentPlaylistModel = playlistModel;
        PlaylistDetailFragment f = new PlaylistDetailFragment();
        FragmentTransaction trasaction = getFragmentManager().beginTransaction();
        // Tablets replace the list in mainFrameLayout, while phones add the detail on top of it
        // and keep this fragment underneath. Both push the same back-stack name, so Back returns
        // to this list.
        if (Desing.isTabletDevice()) {
            trasaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).
                    replace(R.id.mainFrameLayout, f, PlaylistDetailFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK").commit();
        } else {
            trasaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).
                    add(R.id.mainFrameLayout, f, PlaylistDetailFragment.class.getSimpleName())
                    .addToBackStack("MOSAIS_RADIO_STACK").commit();
        }
    }


    /**
     * Download taps and main play/pause taps have no effect on this screen.
     */
    @Override
    public void onDownloadClick(int position) {

    }

    @Override
    public void onMainPlayPauseClick(int position) {
    }

    @Override
    public void onPlayPauseClick(int position) {
        twoInOneOptionWithShuffle(position, false);
    }

    @Override
    public void onShuffleCumBuyClick(int position) {
        twoInOneOptionWithShuffle(position, true);
    }

    /**
     * Handles both the play/pause button (wantsToShuffle false) and the shuffle button (true).
     * Example: with row 2 playing, tapping play on row 2 flips its flag and calls
     * playPausePlaylist. Tapping play on row 4 instead clears every playlist and track flag, marks
     * row 4, starts it through playPlaylistWith and sets lastPosPlaying to 4. Shuffle on row 2
     * always restarts it shuffled.
     */
    private void twoInOneOptionWithShuffle(int position, boolean wantsToShuffle) {
        if (!isPlaylistPlayable(position)) {
            return;
        }
        // Same row tapped again without shuffle: toggle play/pause
        if (wantsToShuffle == false && position == lastPosPlaying) {
            PlaylistModel currentPlayPL = playlistArray.get(lastPosPlaying);
            currentPlayPL.isPlaying = !currentPlayPL.isPlaying;
            PlaylistPlayerManager.getInstance().playPausePlaylist(currentPlayPL, false);
            mPlaylistAdapter.notifyDataSetChanged();
            lastPosPlaying = position;
            return;
        }
        // On a first start there is no previous row, so the current one stands in for it and the
        // get below stays in range.
        if (lastPosPlaying < 0) {
            lastPosPlaying = position;
        }
        PlaylistModel current = playlistArray.get(position);
        PlaylistModel lastPlayPl = playlistArray.get(lastPosPlaying);
        // Every playlist and track flag is cleared so that only the newly started playlist shows
        // as playing.
        for (PlaylistModel pl : playlistArray) {
            pl.isPlaying = false;
            for (SongModel s : pl.arrayTracks) {
                s.isPlaying = false;
            }
        }
        lastPlayPl.isPlaying = false;
        current.isPlaying = true;
        PlaylistPlayerManager.getInstance().playPlaylistWith(current, wantsToShuffle);
        mPlaylistAdapter.notifyDataSetChanged();
        lastPosPlaying = position;

    }

    /**
     * Empty playlists are refused with an alert, so neither branch of the caller starts a playlist
     * that has no tracks.
     */
    private boolean isPlaylistPlayable(int position) {
        if (playlistArray.get(position).arrayTracks.size() <= 0) {
            if (getActivity() != null) {
                new AlertHelper(getActivity()).setTitleText(getString(R.string.playlist))
                        .setContentText(CommonCode.getString(R.string.no_playlist_songs))
                        .setConfirmText(getString(R.string.ok))
                        .setFontStyle(FontHelper.getRegularType()).show();
            }
            return false;
        }
        return true;
    }


    private FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                if (getActivity() != null) {
                    Fragment currFrag = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
                    if (currFrag != null && currFrag instanceof PlaylistFragment) {
                        currFrag.onResume();
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands this fragment to the manager through synClass on every resume, including the
        // manual calls made by the back-stack listener.
        PlaylistPlayerManager.getInstance().synClass(this);
        if (mPlaylistAdapter != null) {
            for (PlaylistModel pl : playlistArray) {
                // A row shows as playing only when the manager holds this playlist and is actually
                // playing; a paused playlist is shown as not playing.
                boolean itPlay = PlaylistPlayerManager.getInstance().isItPlaylistPlaying(pl) && PlaylistPlayerManager.getInstance().isplayliing();
                pl.isPlaying = itPlay;
            }
            mPlaylistAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPreparing() {
        hideHUD();
        // Any older dialog is dismissed first, so at most one buffering dialog exists. None is
        // shown while the window lacks focus. Being non-cancelable, the dialog stays until
        // onStartPlaying or onPlayerError calls hideHUD.
        if (getActivity() != null && getActivity().hasWindowFocus()) {
            progressHud = new AlertHelper(getActivity(), AlertHelper.PROGRESS_TYPE);
            progressHud.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressHud.setTitleText(getString(R.string.buffring));
            progressHud.setFontStyle(FontHelper.getRegularType());
            progressHud.setCancelable(false);
            progressHud.show();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStartPlaying() {
        hideHUD();
    }

    private void hideHUD() {
        if (progressHud != null) {
            progressHud.dismiss();
            // Clearing the reference makes a second hideHUD call do nothing.
            progressHud = null;
        }
    }

    @Override
    public void onRefreshUI() {
        mPlaylistAdapter.notifyDataSetChanged();
    }

    @Override
    public void resetAll() {
        if (mPlaylistAdapter != null) {
            mPlaylistAdapter.notifyDataSetChanged();
            // lastPosPlaying is cleared only when the adapter exists, so the next tap starts a
            // playlist instead of toggling one.
            lastPosPlaying = -1;
        }
    }


    @Override
    public void onPlayerError(String error) {
        hideHUD();
        if (getActivity() != null) {
            new AlertHelper(getActivity()).setTitleText(getString(R.string.playlist))
                    .setContentText(error)
                    .setConfirmText(getString(R.string.ok))
                    .setFontStyle(FontHelper.getRegularType()).show();
        }
        // Redraws the list so that flags changed by the manager show.
        onRefreshUI();
    }

    private class PlaylistAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            // Runs off the main thread. A null response means the fetch failed, and the cached
            // JSON is left as it was.
            String response = ServerUtilities.getJsonWithAPI("playlist", getActivity());
            if (response != null) {
                mPlaylistModel.saveInPreference(response);
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Playback is stopped and reset before the list is rebuilt, because updateUI
                // creates new model objects for every playlist.
                PlaylistPlayerManager.getInstance().stopAllAndReset();
                updateUI();
            }
            // Runs on success and on failure alike, so the refresh spinner always stops.
            lvPlaylist.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
