/*
 * Supplies one thumbnail per image for a gallery's horizontal strip. It reads the image_thumb_150
 * URL from each JSON object in the array and loads it with Picasso. The inflater is handed in by
 * the caller rather than looked up, and rows are recycled through a one-field ViewHolder.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvanix.unicornradio.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryAdapter extends BaseAdapter
{
    JSONArray galleryJsonArray;
    LayoutInflater inflater;
    Context context;

    /**
     * The context is used only for Picasso, and the inflater is shared with the adapter that
     * creates this one.
     */
    public GalleryAdapter(JSONArray jsonArray, Context fromActivity, LayoutInflater inflater)
    {
        this.galleryJsonArray = jsonArray;
        this.context = fromActivity;
        this.inflater = inflater;
    }
    @Override
    public int getCount()
    {
        return galleryJsonArray.length();
    }

    @Override
    public JSONObject getItem(int position)
    {
        try
        {
            return galleryJsonArray.getJSONObject(position);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        ViewHolder holder;
        if (convertView == null)
        {
            // Inflated with no parent, so the layout attributes on the root element are not
            // applied.
            rowView = inflater.inflate(R.layout.gallery_image_entry, null);
            holder = new ViewHolder();
            holder.galleryImageView = (ImageView) rowView.findViewById(R.id.galleryImageView);
            rowView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) rowView.getTag();
        }
        // Null if the entry is not a JSON object.
        JSONObject imageJson = getItem(position);
        try
        {
            String imageUrl = imageJson.getString("image_thumb_150");
            // Picasso cancels any earlier load aimed at this ImageView, so a recycled view is not
            // overwritten by a previous thumbnail arriving late.
            Picasso.with(context).load(imageUrl).into(holder.galleryImageView);
        }
        catch (JSONException ex)
        {
            // A missing image_thumb_150 skips the load, leaving whatever the recycled view already
            // shows.
            ex.printStackTrace();
        }
        return rowView;
    }

    public static class ViewHolder
    {
        ImageView galleryImageView;
    }
}
