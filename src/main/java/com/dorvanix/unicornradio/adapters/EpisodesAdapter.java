/*
 * Fills a list with one row per entry of a JSON episode array, in array order, and reuses row
 * views through a view holder. Each row's play button carries its row index as its tag. onClick
 * looks up the episode by that index and hands its id, type, url, name, medium image and YouTube
 * start second to the VodPlayInterface.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.VodPlayInterface;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Episode;
import com.dorvanix.unicornradio.font.FontHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The episodes of a season (SeasonsFragment, EpisodesFragment) or the "more episodes" of EpisodeFragment:
 * image, name, number, "new", and a play button handed to the VodPlayInterface.
 */
public class EpisodesAdapter extends BaseAdapter implements View.OnClickListener {
    LayoutInflater layoutInflater;
    JSONArray episodesJsonArray;
    VodPlayInterface vodPlayInterface;
    boolean isMoreEpisodes;

    public EpisodesAdapter(Context context, JSONArray episodesJsonArray, VodPlayInterface vodPlayInterface, boolean isMoreEpisodes) {
        this.episodesJsonArray = episodesJsonArray;
        layoutInflater = LayoutInflater.from(context);
        this.vodPlayInterface = vodPlayInterface;
        this.isMoreEpisodes = isMoreEpisodes;
    }

    @Override
    public int getCount() {
        // The count follows the stored array reference, so changes to that array show after the
        // list is notified.
        return episodesJsonArray.length();
    }

    @Override
    public JSONObject getItem(int episodeNumber) {
        // Returns null when the index is out of range or the entry is not a JSONObject. getView's
        // catch covers that null.
        try {
            return episodesJsonArray.getJSONObject(episodeNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int episodeNumber) {
        // Ids are positions, so they do not stay tied to an episode when the array changes.
        return episodeNumber;
    }

    @Override
    public View getView(int episodeNumber, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Views are looked up, styled and wired only when a row is inflated. A recycled row keeps
        // its listener, fonts and colors and only gets new data below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.episode_entry, null);
            viewHolder = new ViewHolder();
            viewHolder.episodeImageView = (ImageView) convertView.findViewById(R.id.episodeImageView);
            viewHolder.episodeTextView = (TextView) convertView.findViewById(R.id.episodeTextView);
            viewHolder.numberTextView = (TextView) convertView.findViewById(R.id.numberTextView);
            viewHolder.newTextView = (TextView) convertView.findViewById(R.id.newTextView);
            viewHolder.playImageButton = (ImageButton) convertView.findViewById(R.id.episodeImageButton);
            // One listener, this adapter, serves every button; the tag set on each bind tells the
            // rows apart.
            viewHolder.playImageButton.setOnClickListener(this);
            FontHelper.applyBoldFontOnTextView(viewHolder.episodeTextView);
            FontHelper.applyRegularFontOnTextView(viewHolder.numberTextView);
            FontHelper.applyRegularFontOnTextView(viewHolder.newTextView);
            int textColor = Desing.isLightMode() ? Color.BLACK : Color.WHITE;
            viewHolder.episodeTextView.setTextColor(textColor);
            viewHolder.numberTextView.setTextColor(textColor);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The tag is reset on every bind, because a recycled button would otherwise keep its
        // previous row's index.
        viewHolder.playImageButton.setTag(episodeNumber);
        JSONObject episode = getItem(episodeNumber);
        try {
            // An empty small-image field shows the launcher icon directly. Otherwise Picasso loads
            // the image, with the same icon shown while it loads and if it fails.
            if (episode.optString(Episode.episode_image_small).isEmpty()) {
                viewHolder.episodeImageView.setImageResource(R.mipmap.ic_launcher);
            } else {
                Picasso.with(viewHolder.episodeImageView.getContext()).load(episode.getString(Episode.episode_image_small)).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(viewHolder.episodeImageView);
            }
            viewHolder.episodeTextView.setText(episode.optString(Episode.episode_name));
            // For example, episode_number 3 shows "episode 3"; a missing number gives "episode "
            // with nothing after it.
            viewHolder.numberTextView.setText(String.format("episode %s", episode.optString(Episode.episode_number)));
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not the badge
            // shows.
            viewHolder.newTextView.setVisibility(episode.optBoolean(Episode.episode_new) ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        JSONObject episode = getItem((Integer) view.getTag());
        try {
            // startSecond stays 0 when youtube_start_time is missing or not an integer; for
            // example, "90" gives 90 and "1:30" gives 0.
            int startSecond = 0;
            try {
                startSecond = Integer.parseInt(episode.getString("youtube_start_time"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If any of these fields is missing, getString throws JSONException and the click does
            // nothing.
            vodPlayInterface.onPlayButtonClicked(episode.getString(Episode.episode_id), episode.getString(Episode.episode_type), episode.getString(Episode.episode_url), episode.getString(Episode.episode_name), episode.getString(Episode.episode_image_medium), startSecond);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it holds no reference to the adapter. Each inflated row gets one, stored as the
     * row's tag.
     */
    public static class ViewHolder {
        ImageView episodeImageView;
        TextView episodeTextView;
        TextView numberTextView;
        TextView newTextView;
        ImageButton playImageButton;
    }
}
