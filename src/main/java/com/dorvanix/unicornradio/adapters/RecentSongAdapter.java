/*
 * Fills a ListView with recently played songs, each row showing an artist, a title, an optional
 * artist image and a like icon. getView reuses rows through ViewHolder and takes the image URL
 * from the song's artist JSON, which can have one of several shapes. Text and icon colours follow
 * the light or dark mode read when the adapter is built. Each like icon carries a JSON tag with
 * its row position and like state. onClick reads that tag, marks the song liked, sends the like
 * through Song, and saves it with DatabaseHelper only when the reply is a success. The list passed
 * in is kept by reference, and the adapter sets the like flags on its items.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.LastSongItem;
import com.dorvanix.unicornradio.dataclass.Song;
import com.dorvanix.unicornradio.font.FontHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentSongAdapter extends BaseAdapter implements View.OnClickListener {

    private List<LastSongItem> lastSongItems;
    /**
     * Read once in the constructor, so a mode change shows only in a newly built adapter.
     */
    boolean isLight;
    /**
     * Hide removes the image view when a row is created; only Show loads a real URL into it.
     */
    private Channel.ArtistThumbStatus artistThumbStatus;

    public RecentSongAdapter(List<LastSongItem> lastSongItems, Channel.ArtistThumbStatus artistThumbStatus) {
        this.lastSongItems = lastSongItems;
        isLight = Desing.isLightMode();
        this.artistThumbStatus = artistThumbStatus;
    }

    @Override
    public int getCount() {
        return lastSongItems.size();
    }

    @Override
    public LastSongItem getItem(int position) {
        return this.lastSongItems.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the row position.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();

            LayoutInflater layoutInflater = (LayoutInflater) AppController
                    .getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = layoutInflater.inflate(R.layout.song_entry, parent, false);

            holder.artistImageView = (NetworkImageView) view.findViewById(R.id.artistImageView);
            holder.artistTextView = (TextView) view.findViewById(R.id.songArtistTextView);
            holder.songTextView = (TextView) view.findViewById(R.id.songTitleTextView);
            holder.likeImageView = (ImageView) view.findViewById(R.id.likeImageView);

            FontHelper.applyBoldFontOnTextView(holder.songTextView);
            FontHelper.applyRegularFontOnTextView(holder.artistTextView);

            // Runs only when a row is first inflated. The status is fixed for each adapter, so
            // every recycled row already has the right visibility.
            if (artistThumbStatus == Channel.ArtistThumbStatus.Hide) {
                holder.artistImageView.setVisibility(View.GONE);
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        LastSongItem lastSongItem = getItem(position);
        holder.artistTextView.setText(lastSongItem.getArtistName());
        holder.songTextView.setText(lastSongItem.getSongTitle());

        // Stays empty if parsing fails or no known key is found, so no artist image URL is loaded.
        String artistImageUrl = "";
        try {
            JSONObject artistJsonObject = new JSONObject(lastSongItem.getArtistJson());

            // Keys are checked in this order and the first match wins. For example, an object with
            // both "data" and "results" uses data[0].track.imageurl.
            if (artistJsonObject.has("data")) {
                JSONArray data = artistJsonObject.getJSONArray("data");
                JSONObject dataObject = data.getJSONObject(0);
                JSONObject track = dataObject.getJSONObject("track");
                artistImageUrl = track.getString("imageurl");

            } else if (artistJsonObject.has("enclosure")) {
                JSONObject enclosure = artistJsonObject.getJSONObject("enclosure");
                artistImageUrl = enclosure.getString("url");

            } else if (artistJsonObject.has("thumb_image")) {
                artistImageUrl = artistJsonObject.getString("thumb_image");

            } else if (artistJsonObject.has("artist")) {
                JSONObject artist = artistJsonObject.getJSONObject("artist");
                JSONArray array = artist.getJSONArray("image");
                // Takes the third entry of the "image" array. A shorter array throws, the catch
                // below handles it, and the URL stays empty.
                JSONObject imageObject = array.getJSONObject(2);
                artistImageUrl = imageObject.getString("#text");

            } else if (artistJsonObject.has("results")) {
                JSONArray results = artistJsonObject.getJSONArray("results");
                JSONObject resultObject = results.getJSONObject(0);
                artistImageUrl = resultObject.getString("artworkUrl100");

            } else {
                artistImageUrl = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set on every bind because recycled rows are reused for different songs.
        holder.artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
        holder.artistImageView.setErrorImageResId(R.mipmap.ic_launcher);

        if (artistThumbStatus == Channel.ArtistThumbStatus.Show) {
            holder.artistImageView.setImageUrl(artistImageUrl, AppController.getInstance()
                    .getImageLoader());
        } else {
            holder.artistImageView.setImageUrl("", AppController.getInstance()
                    .getImageLoader());
        }

        // The outline icon is picked to contrast with the theme, and the filled favorite icon
        // below replaces it for liked songs.
        if (isLight) {
            holder.artistTextView.setTextColor(Color.BLACK);
            holder.songTextView.setTextColor(Color.BLACK);
            holder.likeImageView.setImageResource(R.mipmap.dark_favorite);

        } else {
            holder.artistTextView.setTextColor(Color.WHITE);
            holder.songTextView.setTextColor(Color.WHITE);
            holder.likeImageView.setImageResource(R.mipmap.light_favorite);
        }

        if (lastSongItem.isSongLike()) {
            holder.likeImageView.setImageResource(R.mipmap.favorite);
        }

        holder.likeImageView.setVisibility(View.VISIBLE);

        // Built fresh on every bind so the tag matches this row's current position and like state;
        // onClick reads exactly these two keys.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("position", position);
            jsonObject.put("isLike", lastSongItem.isSongLike());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.likeImageView.setTag(jsonObject);
        // One listener, the adapter itself, serves every row; the tag tells the rows apart.
        holder.likeImageView.setOnClickListener(this);
        // Selected text views are needed for marquee scrolling of long text.
        holder.artistTextView.setSelected(true);
        holder.songTextView.setSelected(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        JSONObject tag = (JSONObject) v.getTag();
        try {
            // Only unliked songs act on a click; a song already liked just logs the click, and no
            // path unlikes it.
            if (!tag.getBoolean("isLike")) {
                final int position = tag.getInt("position");

                // Spins the icon around its centre for 2000 ms; a repeat count of 1 plays it
                // twice, about four seconds in all.
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
                rotateAnimation.setDuration(2000);
                rotateAnimation.setRepeatCount(1);
                v.startAnimation(rotateAnimation);

                Song songsObj = new Song();
                // Final so the callback can reach the same item after the click handler returns.
                final LastSongItem lastSongItem = lastSongItems.get(position);
                songsObj.likeSong(lastSongItem.getSongTitle(),
                        lastSongItem.getArtistName(),
                        lastSongItem.getArtistJson(),
                        new Song.SongInterface() {
                            @Override
                            public void postResponse(String result) {

                                // shown as liked while the request runs: stays liked only once saved
                                lastSongItem.setIsSongLike(false);
                                // Only "SUCCESS" or "UPDATED" lead to a database insert. Any other
                                // reply leaves the song unliked.
                                if ("SUCCESS".equals(result) || "UPDATED".equals(result)) {

                                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AppController.getInstance());
                                    // If the database fails to open, nothing is saved and closeDB
                                    // is not called.
                                    if (databaseHelper.openDB()) {
                                        // The row is keyed as "Artist - Title" with its raw artist
                                        // JSON, and the song counts as liked only if the insert
                                        // succeeds.
                                        if (databaseHelper.insertSongToDB(lastSongItem.getArtistName() + " - " +
                                                lastSongItem.getSongTitle(), lastSongItem.getArtistJson())) {
                                            lastSongItems.get(position).setIsSongLike(true);
                                            RecentSongAdapter.this.notifyDataSetChanged();
                                        }
                                        databaseHelper.closeDB();

                                    }
                                }
                                // Redraws on every outcome so the reset flag shows even when the
                                // like failed.
                                RecentSongAdapter.this.notifyDataSetChanged();
                            }
                        });
                // Marks the row liked and redraws at once, so the filled icon shows until the
                // callback sets the final state.
                lastSongItems.get(tag.getInt("position")).setIsSongLike(true);
                this.notifyDataSetChanged();

            }
            // Logs the like state the tag held before this click.
            Log.d(RecentSongAdapter.class.getSimpleName(), "position: " + tag.getInt("position") + ", like: " + tag.getBoolean("isLike"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds a row's views so getView can skip findViewById when it reuses a row.
     */
    public static class ViewHolder {
        NetworkImageView artistImageView;
        TextView songTextView;
        TextView artistTextView;
        ImageView likeImageView;
    }
}
