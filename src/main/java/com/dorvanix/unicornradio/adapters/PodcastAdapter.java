/*
 * Supplies list rows for podcasts from a JSONArray passed to the constructor. getView recycles
 * rows through a ViewHolder and reads the name, description and an image URL from each entry
 * through getItem. It loads the image with Picasso. Text colours come from Desing.isLightMode on
 * every bind, so a mode change shows on the next redraw without a new adapter.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    JSONArray podcastJsonArray;
    Context context;

    public PodcastAdapter(JSONArray podcastJsonArray, Context context) {
        this.podcastJsonArray = podcastJsonArray;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return podcastJsonArray.length();
    }

    /**
     * Returns the entry as a JSONObject; null when the position does not hold one.
     */
    @Override
    public JSONObject getItem(int position) {
        try {
            return podcastJsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the root's layout parameters
            // from the XML.
            convertView = mInflater.inflate(R.layout.podcast_entry, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.podacstDescription = (TextView) convertView.findViewById(R.id.podcastDescriptionTextView);
            viewHolder.podcastTitle = (TextView) convertView.findViewById(R.id.podcstTitleTextView);
            viewHolder.podcastThumbnail = (ImageView) convertView.findViewById(R.id.podcastImageView);
            FontHelper.applyRegularFontOnTextView(viewHolder.podcastTitle);
            FontHelper.applyRegularFontOnTextView(viewHolder.podacstDescription);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject podcstJsonObject = getItem(position);
        try {
            viewHolder.podacstDescription.setText(podcstJsonObject.getString("description"));
            viewHolder.podcastTitle.setText(podcstJsonObject.getString("name"));
            String thumbString;
            // The thumbnail is preferred over the full image. With both empty the image view is
            // hidden, and visibility is set in both branches because the row may be recycled.
            if (podcstJsonObject.getString("podcast_thumbnail").equals("")) {
                thumbString = podcstJsonObject.getString("podcast_image");
            } else {
                thumbString = podcstJsonObject.getString("podcast_thumbnail");
            }
            if (!thumbString.equals("")) {
                viewHolder.podcastThumbnail.setVisibility(View.VISIBLE);
                Picasso.with(context).load(thumbString).into(viewHolder.podcastThumbnail);
            } else {
                viewHolder.podcastThumbnail.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Colours are applied outside the try, so they are still set when a JSON key is missing.
        if (Desing.isLightMode()) {
            viewHolder.podcastTitle.setTextColor(Color.BLACK);
            viewHolder.podacstDescription.setTextColor(Color.DKGRAY);
        } else {
            viewHolder.podcastTitle.setTextColor(Color.WHITE);
            viewHolder.podacstDescription.setTextColor(Color.LTGRAY);
        }
        // Both text views are selected so that a long title or description can run as a marquee.
        viewHolder.podacstDescription.setSelected(true);
        viewHolder.podcastTitle.setSelected(true);
        return convertView;
    }

    /**
     * Holds one row's child views, stored in the row's tag when the row is first inflated.
     */
    public static class ViewHolder {
        TextView podcastTitle;
        TextView podacstDescription;
        ImageView podcastThumbnail;
    }
}
