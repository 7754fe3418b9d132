/*
 * Feeds Mixcloud entries to a list view, one row per JSON object in the array, with title and
 * description read from its fields and a thumbnail loaded by URL through Picasso. Thumbnail URLs
 * sit in a separate list read by the same position, and setMixcloudThumbnails can replace it
 * later. The setter does not notify the list, so refreshing is up to the caller.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixCloudAdapter extends BaseAdapter {
    Context context;
    JSONArray  mixcloudJsonArray;
    /**
     * Read by row position alongside mixcloudJsonArray; an empty string means the row keeps the
     * default logo.
     */
    ArrayList<String> mixcloudThumbnails;
    LayoutInflater inflater;

    public MixCloudAdapter(JSONArray  mixcloudJsonArray, ArrayList<String> mixcloudThumbnails, Context context) {
        this.context = context;
        this.mixcloudJsonArray = mixcloudJsonArray;
        this.mixcloudThumbnails = mixcloudThumbnails;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setMixcloudThumbnails(ArrayList<String> mixcloudThumbnails)
    {
        this.mixcloudThumbnails = mixcloudThumbnails;
    }

    @Override
    public int getCount() {
        return mixcloudJsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        try {
            return mixcloudJsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null when the entry at that position is not a JSON object.
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when no recycled view is given, and sets the default logo once at
        // creation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.soundclound_entry, null);
            viewHolder = new ViewHolder();
            viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.soundcloudDescriptionTextView);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.soundcloudTitleTextView);
            viewHolder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.soundcloudImageView);
            FontHelper.applyRegularFontOnTextView(viewHolder.titleTextView);
            FontHelper.applyRegularFontOnTextView(viewHolder.descriptionTextView);
            viewHolder.thumbnailImageView.setImageResource(R.drawable.mixcloud_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
            JSONObject item = getItem(position);
        try {
            viewHolder.descriptionTextView.setText(item.getString("mixcloud-description"));
            viewHolder.titleTextView.setText(item.getString("mixcloud-title"));

            // When there is no URL, the pending Picasso request is cancelled so that an earlier
            // load meant for the row's previous position cannot replace the logo set here.
            if (mixcloudThumbnails != null && !mixcloudThumbnails.get(position).isEmpty()) {
                    Picasso.with(context).load(mixcloudThumbnails.get(position)).into(viewHolder.thumbnailImageView);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.thumbnailImageView);
                viewHolder.thumbnailImageView.setImageResource(R.drawable.mixcloud_logo);
            }
            // Colors are applied on every bind because the design mode is read again on each call.
            if (Desing.isLightMode()) {
                viewHolder.titleTextView.setTextColor(Color.BLACK);
                viewHolder.descriptionTextView.setTextColor(Color.DKGRAY);
            } else {
                viewHolder.titleTextView.setTextColor(Color.WHITE);
                viewHolder.descriptionTextView.setTextColor(Color.LTGRAY);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public static class ViewHolder {
        ImageView thumbnailImageView;
        TextView titleTextView, descriptionTextView;
    }
}
