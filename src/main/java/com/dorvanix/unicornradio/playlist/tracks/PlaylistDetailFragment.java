/*
 * Shows one playlist's tracks in a list under a header with the playlist's title, track count,
 * total duration, image and play, shuffle and order buttons, and passes user actions to the shared
 * PlaylistPlayerManager singleton. When the view is created the fragment hands itself to the
 * manager, reads the manager's currentPlaylistModel, builds the list adapter, then adds and fills
 * the header. Player callbacks redraw the play and shuffle icons and show or hide a buffering
 * dialog. A per-track download first checks write-storage permission on API 23 and up, then asks
 * for confirmation before handing the file to the system DownloadManager.
 */
package com.dorvanix.unicornradio.playlist.tracks;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.common.CommonKeys;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.dorvanix.unicornradio.helper.AlertHelper;
import com.dorvanix.unicornradio.helper.JsonParser;
import com.dorvanix.unicornradio.playlist.PlaylistAdapter;
import com.dorvanix.unicornradio.playlist.PlaylistModel;
import com.dorvanix.unicornradio.playlist.PlaylistOnClick;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.dorvanix.unicornradio.playlist.SongModel;
import com.dorvanix.unicornradio.playlist.downloads.AsyncHandling;

import java.util.ArrayList;

public class PlaylistDetailFragment extends Fragment implements PlaylistOnClick,View.OnClickListener, AsyncHandling.OnDownloadListener, PlaylistPlayerManager.TrackPlayerInterface {
    /**
     * Stays null when the playlist has no tracks, because updateUI only builds it for a non-empty
     * list; updatePlaylistIcons checks for that.
     */
    PlaylistAdapter mPlaylistAdapter;
    private ListView lvPlaylistDetail;
    /**
     * Buffering dialog, non-null only while it is shown; hideHUD dismisses it and clears the
     * reference.
     */
    private AlertHelper progressHud;
    ImageView imgPlayPause, imgShuffle, imgDownload;
    /**
     * Holds the same object reference as the manager's currentPlaylistModel, so the isPlaying flag
     * set here is the one the manager sees.
     */
    PlaylistModel mPlaylistModel;
    private DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue for the most recent download request.
     */
    private long downloadReference;
    /**
     * Track position waiting to be downloaded; it is kept in a field so goToDownload can still use
     * it after the asynchronous permission result arrives.
     */
    int selectedIndex = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist_detail,
                container, false);
        // Registers this fragment with the manager through synClass; the TrackPlayerInterface
        // methods below are the callbacks this fragment implements.
        PlaylistPlayerManager.getInstance().synClass(this);
        initViews(rootView);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    private void initViews(View rootView)
    {
        lvPlaylistDetail = (ListView) rootView.findViewById(R.id.lvPlaylistDetail);
        // The model must be read before updateUI and initHeader, because both dereference it.
        mPlaylistModel =PlaylistPlayerManager.getInstance().currentPlaylistModel;
        updateUI();
        // Tablets keep the layout's own background; other devices take the themed background
        // colour.
        if(!Desing.isTabletDevice()) {
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        if (Desing.isLightMode())
        lvPlaylistDetail.setDivider(CommonCode.getDrawable(R.mipmap.light_devider,getActivity()));
        else
        lvPlaylistDetail.setDivider(CommonCode.getDrawable(R.mipmap.dark_devider,getActivity()));
        View header = getActivity().getLayoutInflater().inflate(R.layout.playlist_detail_header, lvPlaylistDetail, false);
        // The header is added as not selectable, so taps on it are not handled as list item
        // clicks.
        lvPlaylistDetail.addHeaderView(header, null, false);
        initHeader(header);
    }
    private void initHeader(View rootView)
    {
        ImageView imgHeader = (ImageView) rootView.findViewById(R.id.imgPlDetailHeader);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvPlHeaderTitle);
        TextView tvDesc = (TextView) rootView.findViewById(R.id.tvPlHeaderDesc);
        // Stays empty when the playlist has no image and no app icon can be read, and in that case
        // no image load is started.
        String imgUrl = "";
        tvTitle.setText("");
        TextView tvBrowse = (TextView) rootView.findViewById(R.id.tvBrowse);
        FontHelper.applyRegularFontOnTextView(tvBrowse);
        FontHelper.applyBoldFontOnTextView(tvTitle);
        FontHelper.applyRegularFontOnTextView(tvDesc);
        imgPlayPause = (ImageView) rootView.findViewById(R.id.imgPlayPause) ;
        imgShuffle = (ImageView) rootView.findViewById(R.id.imgShuffle) ;
        imgDownload = (ImageView) rootView.findViewById(R.id.imgDownload) ;
        int color;
        if (Desing.isLightMode()) {color = Color.BLACK;}
        else {color = Color.WHITE;}
        tvTitle.setText(mPlaylistModel.playlistName);
        // For example, 12 tracks and a total duration of 45 give "12 <songs>, 45 <mins>", using
        // the localized string resources.
        tvDesc.setText(mPlaylistModel.arrayTracks.size() + " " + CommonCode.getString(R.string.songs) + ", " + mPlaylistModel.playlistTotalDuration + " " + CommonCode.getString(R.string.mins));
        if (mPlaylistModel.playlistImage.isEmpty())
        {
            // Fall back to the app icon when the playlist has no image
            org.json.JSONObject setupJson = com.dorvanix.unicornradio.dataclass.AppSetup.getJsonObject(com.dorvanix.unicornradio.dataclass.AppSetup.getPreference());
            // If the stored setup JSON is null, imgUrl stays empty and the header image is left as
            // the layout defines it.
            if(setupJson != null)
                imgUrl = JsonParser.getStringWithNotNull(setupJson, "app_icon");

        }else {
            imgUrl=mPlaylistModel.playlistImage;
        }
        if (!imgUrl.isEmpty())
            com.squareup.picasso.Picasso.with(getActivity()).load(imgUrl).into(imgHeader);
        // The order button appears only when the playlist has an order URL, because onClick opens
        // that URL.
        if(!mPlaylistModel.playlistOrderURL.isEmpty())imgDownload.setVisibility(View.VISIBLE);
        else imgDownload.setVisibility(View.GONE);
        tvBrowse.setTextColor(color);
        tvTitle.setTextColor(color);
        tvDesc.setTextColor(Color.GRAY);
        // Shuffle starts grey here; updatePlaylistIcons at the end of this method recolours it to
        // match the player state.
        imgShuffle.setColorFilter(Color.GRAY);
        imgDownload.setColorFilter(Color.GRAY);
        imgPlayPause.setOnClickListener(this);
        imgDownload.setOnClickListener(this);
        imgShuffle.setOnClickListener(this);
        updatePlaylistIcons();
    }

    private void updateUI()
    {
        // An empty track list builds no adapter and shows an alert instead.
        if (mPlaylistModel.arrayTracks.size() > 0)
        {
            mPlaylistAdapter = new PlaylistAdapter(convertArrayToObjects(mPlaylistModel.arrayTracks), getContext(), PlaylistAdapter.AdapterPLMode.Songs, this);
            lvPlaylistDetail.setAdapter(mPlaylistAdapter);
        } else {
            showNoDataAlert();
        }
    }
    private void showNoDataAlert()
    {
        // Guards against the fragment being detached, since the alert needs an activity.
        if(getActivity()!=null)
            new AlertHelper(getActivity()).setTitleText(getString(R.string.songs)).setContentText(getString(R.string.no_songs)).setFontStyle(FontHelper.getRegularType()).show();
    }
    /**
     * Copies the songs in the same order into a list of Object, the element type the adapter
     * constructor takes.
     */
    private ArrayList<Object> convertArrayToObjects(ArrayList<SongModel> mainArray)
    {
        ArrayList<Object> objects = new ArrayList<>();
        for (SongModel object : mainArray) {
            objects.add(object);
        }
        return objects;
    }

    @Override
    public void onDownloadClick(int position)
    {
        selectedIndex = position;
        checkPermissionWriteExternal();
    }

    private void checkPermissionWriteExternal()
    {
        boolean shouldRequestWriteExternalStoragePermission = false;
        // Runtime permission checks apply only above LOLLIPOP_MR1 (API 22); on older versions the
        // download goes ahead at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                shouldRequestWriteExternalStoragePermission = true;
            }
            if(shouldRequestWriteExternalStoragePermission)
            {
                // The answer arrives in onRequestPermissionsResult, which calls goToDownload if
                // permission is granted.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CommonKeys.REQUEST_WRITE_STORAGE);
            }
            else
            {
                goToDownload();
            }
        }
        else {
            goToDownload();
        }
    }
    private void goToDownload()
    {
        // selectedIndex indexes arrayTracks directly, so it must be a valid track position.
        final SongModel mSongModel = mPlaylistModel.arrayTracks.get(selectedIndex);
        // Both dialog buttons share this listener; only the positive button starts the download,
        // and the negative one just closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        downloadNow(mSongModel.songURL,  mSongModel.songName);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The song name is joined directly to the string resource, with no separator added here.
        builder.setMessage(mSongModel.songName + CommonCode.getString(R.string.song_not_downloaded)).setPositiveButton(CommonCode.getString(R.string.yes), dialogClickListener)
                .setNegativeButton(CommonCode.getString(R.string.no), dialogClickListener).show();
    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each returned permission is handled on its own. A denial that still allows a rationale
        // asks again. A grant for REQUEST_WRITE_STORAGE opens the download dialog. A denial with
        // no rationale allowed does nothing.
        for (int index = 0; index < permissions.length; index++) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if(grantResults[index] == PackageManager.PERMISSION_DENIED){
                    if(shouldShowRequestPermissionRationale(permissions[index])) {
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[index])) {
                            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, CommonKeys.REQUEST_WRITE_STORAGE);
                        }
                    }
                }
                else if (grantResults.length > 0 && grantResults[index]
                        == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == CommonKeys.REQUEST_WRITE_STORAGE) {
                        goToDownload();
                    }
                }
            }
        }
    }
    private void downloadNow(String url, String fileName)
    {
        // Uses the system download service, which runs the transfer in the background after
        // enqueue.
        downloadManager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(true);
        request.setTitle(fileName);
        // The file is saved as the song name plus ".mp3" in the public external folder "L2MR"; for
        // example, a song named Intro becomes Intro.mp3 there.
        request.setDestinationInExternalPublicDir("L2MR", fileName + ".mp3");
        downloadReference = downloadManager.enqueue(request);
    }
    @Override
    public void onMainPlayPauseClick(int position) {
        // If this playlist is already the active one, the tapped song is toggled; otherwise
        // playback of this playlist starts from that position.
        if(PlaylistPlayerManager.getInstance().isItPlaylistPlaying(mPlaylistModel))
            PlaylistPlayerManager.getInstance().playPausePlaylistSong(mPlaylistModel, position);
        else
            PlaylistPlayerManager.getInstance().playThisSongWithPlaylist(mPlaylistModel, position);
        updatePlaylistIcons();
    }


    @Override
    public void onShuffleCumBuyClick(int position) {
            // Opens the track's orderURL in the shared web fragment, titled with the song name.
            SongModel mSongModel = mPlaylistModel.arrayTracks.get(position);
            FragmentManager fragmentManager = getFragmentManager();
            CommonCode.getInstance().openWebFragmentWith(fragmentManager, mSongModel.songName, mSongModel.orderURL);
    }

    @Override
    public void onPlayPauseClick(int position) {

    }
    @Override
    public void onClick(View view)
    {
        // Dispatches the header buttons; list rows report through the PlaylistOnClick callbacks
        // instead.
        switch (view.getId())
        {
            case R.id.imgPlayPause:
                playPausePlaylist(false);
                break;
            case R.id.imgShuffle:
                playPausePlaylist(true);
                break;
            // The order button opens the playlist's order URL in the web fragment.
            case R.id.imgDownload:
                FragmentManager fragmentManager = getFragmentManager();
                CommonCode.getInstance().openWebFragmentWith(fragmentManager,mPlaylistModel.playlistName,mPlaylistModel.playlistOrderURL);
                break;

        }
    }

    private void playPausePlaylist(boolean isShuffle)
    {
        // Only plain play/pause on the active playlist is a toggle. Shuffle, or play on a playlist
        // that is not active, always restarts through startPlayingThisPlaylist.
        if (PlaylistPlayerManager.getInstance().isItPlaylistPlaying(mPlaylistModel) && !isShuffle)
        {
            // The flag is flipped before calling the manager so that updatePlaylistIcons shows the
            // new state.
            mPlaylistModel.isPlaying = !mPlaylistModel.isPlaying;
            PlaylistPlayerManager.getInstance().playPausePlaylist(mPlaylistModel, false);
            updatePlaylistIcons();
        }
        else
            startPlayingThisPlaylist(isShuffle);


    }

    private void startPlayingThisPlaylist(boolean isShuffle)
    {
        // The previous playlist is turned off first, then this one is marked playing and started,
        // so two playlists are never flagged as playing by this path.
        PlaylistPlayerManager.getInstance().offLastPlaylist();
        mPlaylistModel.isPlaying = true;
        PlaylistPlayerManager.getInstance().playPlaylistWith(mPlaylistModel,isShuffle);
        updatePlaylistIcons();

    }
    private void updatePlaylistIcons()
    {
        int color;
        if (Desing.isLightMode())color = Color.BLACK;
        else color = Color.WHITE;
        // Pause icons are used while playing and play icons otherwise, with the _w variants for
        // dark mode; for example, playing in light mode selects ic_pause_r_2.
        int mImage = mPlaylistModel.isPlaying ? Desing.isLightMode() ?R.mipmap.ic_pause_r_2:R.mipmap.ic_pause_r_2_w : Desing.isLightMode() ?R.mipmap.ic_play_r_2:R.mipmap.ic_play_r_2_w;
        imgPlayPause.setImageResource(mImage);
        // Shuffle takes the theme text colour when it is on for this playlist and grey otherwise.
        int colorShuffle =  PlaylistPlayerManager.getInstance().isShuffleOnInCurrent(mPlaylistModel) ? color : Color.GRAY;
        imgShuffle.setColorFilter(colorShuffle);

        // Redraws the rows so their per-song play state follows the player; skipped when there are
        // no tracks.
        if(mPlaylistAdapter != null)
            mPlaylistAdapter.notifyDataSetChanged();
    }












    /**
     * No progress is shown for downloads in this fragment.
     */
    @Override
    public void onProgressUpdateDownload(int progress, SongModel mSongModel)
    {
    }

    @Override
    public void onPreparing()
    {
        // Any earlier dialog is dismissed first, so at most one buffering dialog is referenced at
        // a time.
        hideHUD();
        // Skips the dialog when the fragment is detached or its window has no focus.
        if (getActivity()==null ||getActivity().hasWindowFocus() == false)
            return;
        progressHud = new AlertHelper(getActivity(), AlertHelper.PROGRESS_TYPE);
        progressHud.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressHud.setTitleText(getString(R.string.buffring));
        progressHud.setFontStyle(FontHelper.getRegularType());
        // Not cancelable by the user; it closes only through hideHUD from onStartPlaying,
        // onPlayerError or the next onPreparing.
        progressHud.setCancelable(false);
        progressHud.show();


    }

    @Override
    public void onStartPlaying() {
        hideHUD();
    }

    @Override
    public void onStartDownload(SongModel mSongModel) {

    }

    @Override
    public void onFinishDownload(SongModel mSongModel, String errorMessage) {

    }


    @Override
    public void onRefreshUI() {
        updatePlaylistIcons();
    }

    @Override
    public void resetAll()
    {
        updatePlaylistIcons();
    }

    @Override
    public void onPlayerError(String message)
    {

        // The error path hides the buffering dialog, shows the message if still attached, then
        // refreshes the icons.
        hideHUD();
        if(getActivity()!=null)
            new AlertHelper(getActivity()).setTitleText(getString(R.string.playlist)).setContentText(message).setFontStyle(FontHelper.getRegularType()).show();
        onRefreshUI();
    }
    private void hideHUD()
    {
        // The null check makes repeated calls harmless.
        if (progressHud!=null)
        {
            progressHud.dismiss();
            progressHud = null;
        }
    }







}
