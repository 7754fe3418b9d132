/*
 * Binds a list of playlists or songs to rows of an AdapterView. The mode fixed at construction
 * decides how each element is cast and which buttons show. getView reuses rows through a view
 * holder, sets base colours, fills text and icons from the item, and tags the four image buttons
 * with the row position. One click handler reads that tag back and passes the position to the
 * PlaylistOnClick callback, chosen by button id. In Playlist mode the PlaylistPlayerManager
 * singleton is asked whether shuffle is on for the row's playlist.
 */
package com.dorvanix.unicornradio.playlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter implements View.OnClickListener {


    LayoutInflater inflater;
    Context context;
    /**
     * In Playlist mode every element must be a PlaylistModel, and in Songs mode a SongModel.
     * setAll casts without checking, so a mismatch throws ClassCastException. The list is kept by
     * reference, not copied.
     */
    private ArrayList<Object> mPlaylistArray;
    private AdapterPLMode mAdapterPLMode;
    private PlaylistOnClick mPlaylistOnClick;

    public PlaylistAdapter(ArrayList<Object> mPlaylistArray, Context context, AdapterPLMode mAdapterPLMode, PlaylistOnClick mPlaylistOnClick) {
        this.mPlaylistArray = mPlaylistArray;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mAdapterPLMode = mAdapterPLMode;
        this.mPlaylistOnClick = mPlaylistOnClick;
    }

    @Override
    public int getCount() {
        return mPlaylistArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlaylistArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the item, when the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderPlaylist holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_playlist, parent, false);
            holder = new ViewHolderPlaylist(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderPlaylist) convertView.getTag();
        }
        // Order matters. setTheme first resets colours, because a recycled row may still carry the
        // orange title or tints of an earlier item. setAll and setUIWithMode then override them
        // for the current item.
        setTheme(holder);
        setAll(position, holder);
        // Tags are refreshed on every bind because a recycled row's buttons still hold the
        // position of the row they showed before.
        setTag(position, holder);
        CommonCode.setMarque(holder.tvPlTitle);
        CommonCode.setMarque(holder.tvPlDesc);
        return convertView;
    }

    /**
     * Stores the row position as each button's tag and sends all four clicks to this adapter's
     * onClick, which unboxes the tag back to an int.
     */
    private void setTag(int position, ViewHolderPlaylist holder) {
        holder.imgMainPlayPause.setTag(position);
        holder.imgDownload.setTag(position);
        holder.imgPlayPause.setTag(position);
        holder.imgShuffleBuy.setTag(position);
        holder.imgDownload.setOnClickListener(this);
        holder.imgShuffleBuy.setOnClickListener(this);
        holder.imgPlayPause.setOnClickListener(this);
        holder.imgMainPlayPause.setOnClickListener(this);
    }

    private void setTheme(ViewHolderPlaylist holder) {
        if (Desing.isLightMode()) {
            holder.tvPlTitle.setTextColor(Color.BLACK);
        } else {
            holder.tvPlTitle.setTextColor(Color.WHITE);
        }
        holder.tvPlDesc.setTextColor(Color.GRAY);
        holder.tvAllTime.setTextColor(Color.GRAY);
        // Songs mode leaves the main button untinted because it uses themed play/pause selector
        // drawables instead.
        if (mAdapterPLMode == AdapterPLMode.Playlist) {
            holder.imgMainPlayPause.setColorFilter(Color.GRAY);
        }
        holder.imgShuffleBuy.setColorFilter(Color.GRAY);
        holder.imgPlayPause.setColorFilter(Color.GRAY);
        holder.imgDownload.setColorFilter(Color.GRAY);
    }

    private void setAll(int position, ViewHolderPlaylist holder) {
        Object currentObj = mPlaylistArray.get(position);
        // In Playlist mode the download and purchase flags stay false, and setUIWithMode does not
        // read them in that mode.
        String title = null, desc = null, duration = null;
        boolean isPlaying = false, isAllowDowanload = false, isAllowPurchase = false;
        if (mAdapterPLMode == AdapterPLMode.Playlist) {
            PlaylistModel currentPlObj = (PlaylistModel) currentObj;
            title = currentPlObj.playlistName;
            // For example, a playlist with 12 tracks shows "12 " followed by the localized tracks
            // string.
            desc = currentPlObj.arrayTracks.size() + " " + CommonCode.getString(R.string.tracks);
            duration = currentPlObj.playlistTotalDuration;
            isPlaying = currentPlObj.isPlaying;
        } else {
            SongModel songsObj = (SongModel) currentObj;
            title = songsObj.songName;
            desc = songsObj.artistName;
            duration = songsObj.songDuration;
            isPlaying = songsObj.isPlaying;
            isAllowDowanload = songsObj.isAllowDownload;
            isAllowPurchase = songsObj.isAllowOrder;
        }
        holder.tvPlTitle.setText(title);
        holder.tvPlDesc.setText(desc);
        holder.tvAllTime.setText(duration);
        setUIWithMode(holder, isPlaying, isAllowDowanload, isAllowPurchase, currentObj);
    }

    /**
     * Picks icons, visibility and tints from the mode and the item's state, and applies the chosen
     * icons together at the end.
     */
    private void setUIWithMode(ViewHolderPlaylist holder, boolean isPlaying, boolean isAllowDownload, boolean isAllowPurchase, Object currentObj) {
        // Zero means "not chosen". In Songs mode the shuffle tint stays zero, so imgShuffleBuy
        // keeps the grey from setTheme. imgPlayPause still gets an icon there even though it is
        // hidden.
        int mainPlayPauseResId = 0, shuffleCumPurchaseIcon = 0, playPauseIcon = 0;
        int shuffleColorFilter = 0;
        if (mAdapterPLMode == AdapterPLMode.Playlist) {
            mainPlayPauseResId = R.mipmap.ic_pl_main;
            holder.imgDownload.setVisibility(View.GONE);
            shuffleCumPurchaseIcon = R.mipmap.ic_pl_suffle;
            PlaylistModel currentPL = (PlaylistModel) currentObj;
            // Shuffle state comes from the player singleton, not the model. When shuffle is on,
            // the icon is highlighted in the theme's contrast colour.
            boolean isshuffleOnCurrentPL = PlaylistPlayerManager.getInstance().isShuffleOnInCurrent(currentPL);
            if (isshuffleOnCurrentPL) {
                if (!Desing.isLightMode()) {
                    shuffleColorFilter = Color.WHITE;
                } else {
                    shuffleColorFilter = Color.BLACK;
                }
            }
            if (isPlaying) {
                if (Desing.isLightMode()) {
                    holder.imgPlayPause.setColorFilter(Color.BLACK);
                } else {
                    holder.imgPlayPause.setColorFilter(Color.WHITE);
                }
            } else {
                // In dark mode a paused playlist keeps the grey tint set by setTheme.
                if (Desing.isLightMode()) {
                    holder.imgPlayPause.setColorFilter(Color.parseColor("#939393"));
                }
            }
        } else {
            holder.imgPlayPause.setVisibility(View.GONE);
            if (isPlaying) {
                if (Desing.isLightMode()) {
                    mainPlayPauseResId = R.drawable.light_pause_selector;
                } else {
                    mainPlayPauseResId = R.drawable.dark_pause_selector;
                }
            } else {
                if (Desing.isLightMode()) {
                    mainPlayPauseResId = R.drawable.light_play_selector;
                } else {
                    mainPlayPauseResId = R.drawable.dark_play_selector;
                }
            }
            if (isAllowDownload) {
                holder.imgDownload.setVisibility(View.VISIBLE);
            } else {
                holder.imgDownload.setVisibility(View.GONE);
            }
            if (isAllowPurchase) {
                holder.imgShuffleBuy.setVisibility(View.VISIBLE);
            } else {
                holder.imgShuffleBuy.setVisibility(View.GONE);
            }
            shuffleCumPurchaseIcon = R.mipmap.ic_pl_purchase;
        }
        if (isPlaying) {
            playPauseIcon = R.mipmap.ic_pl_pause;
            // A playing item's title turns orange, overriding the black or white from setTheme.
            // The next bind of a recycled row resets it.
            holder.tvPlTitle.setTextColor(CommonCode.getColor(R.color.souncloud_orange, context));
        } else {
            playPauseIcon = R.mipmap.ic_pl_play;
        }
        holder.imgShuffleBuy.setImageResource(shuffleCumPurchaseIcon);
        holder.imgPlayPause.setImageResource(playPauseIcon);
        holder.imgMainPlayPause.setImageResource(mainPlayPauseResId);
        // Color.BLACK is 0xFF000000, not zero, so both highlight colours pass this check. A value
        // of zero means no highlight and leaves the grey tint.
        if (shuffleColorFilter != 0)
            holder.imgShuffleBuy.setColorFilter(shuffleColorFilter);
    }

    @Override
    public void onClick(View v) {
        // Relies on setTag having stored an Integer. A view clicked without one would fail the
        // cast.
        int position = (int) v.getTag();
        // Clicks on ids not listed are ignored.
        switch (v.getId()) {
            case R.id.imgDownload:
                mPlaylistOnClick.onDownloadClick(position);
                break;

            case R.id.imgShuffleBuy:
                mPlaylistOnClick.onShuffleCumBuyClick(position);
                break;

            case R.id.imgPlayPause:
                mPlaylistOnClick.onPlayPauseClick(position);
                break;

            case R.id.imgMainPlayPause:
                mPlaylistOnClick.onMainPlayPauseClick(position);
                break;
        }
    }

    /**
     * Fixed once per adapter. It decides the element type expected in the list and which buttons
     * each row shows.
     */
    public enum AdapterPLMode {
        Playlist, Songs
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById. Fonts and transparent
     * backgrounds are applied only once, when the row is inflated.
     */
    private static class ViewHolderPlaylist {
        TextView tvAllTime, tvPlDesc, tvPlTitle;
        ImageView imgDownload, imgShuffleBuy, imgPlayPause, imgMainPlayPause;

        ViewHolderPlaylist(View convertView) {
            tvAllTime = (TextView) convertView.findViewById(R.id.tvAllTime);
            tvPlDesc = (TextView) convertView.findViewById(R.id.tvPlDesc);
            tvPlTitle = (TextView) convertView.findViewById(R.id.tvPlTitle);
            imgDownload = (ImageView) convertView.findViewById(R.id.imgDownload);
            imgShuffleBuy = (ImageView) convertView.findViewById(R.id.imgShuffleBuy);
            imgPlayPause = (ImageView) convertView.findViewById(R.id.imgPlayPause);
            imgMainPlayPause = (ImageView) convertView.findViewById(R.id.imgMainPlayPause);
            FontHelper.applyRegularFontOnTextView(tvPlTitle);
            FontHelper.applyRegularFontOnTextView(tvPlDesc);
            FontHelper.applyRegularFontOnTextView(tvAllTime);

            convertView.setBackgroundColor(Color.TRANSPARENT);
            tvAllTime.setBackgroundColor(Color.TRANSPARENT);

            // Placeholder text, replaced by setAll during the same getView call.
            String dummyText = "-";
            tvAllTime.setText(dummyText);
            tvPlDesc.setText(dummyText);
            tvPlTitle.setText(dummyText);
        }
    }

}
