/*
 * Shows a vertical list of galleries from a JSON array, each row holding a title and a horizontal
 * HListView of thumbnails. For each row, getView builds a fresh GalleryAdapter over that gallery's
 * "images" array and tags the HListView with the gallery position. A tap on a thumbnail reads that
 * tag back in onItemClick and opens GalleryActivity with a slide animation. The intent carries the
 * gallery's images as a JSON string and the tapped image index. The context must be an Activity
 * because onItemClick casts it to run the transition.
 */
package com.dorvanix.unicornradio.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvanix.unicornradio.GalleryActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleriesAdapter  extends BaseAdapter implements AdapterView.OnItemClickListener
{
    /**
     * Outer array with one object per gallery; each object is read in getView rather than parsed
     * up front.
     */
    JSONArray galleriesJsonArray;
    LayoutInflater inflater;
    Context context;

    public GalleriesAdapter(JSONArray jsonArray, Context fromActivity)
    {
        galleriesJsonArray = jsonArray;
        context = fromActivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return galleriesJsonArray.length();
    }

    @Override
    public JSONObject getItem(int position)
    {
        // An entry that is not a JSON object yields null instead of throwing.
        try
        {
            return galleriesJsonArray.getJSONObject(position);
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
        ViewHolder holder;
        View rowView = convertView;
        JSONObject gallery = getItem(position);
        if (convertView == null)
        {
            // Inflated with no parent, so the layout attributes on the row's root element are not
            // applied.
            rowView = inflater.inflate(R.layout.gallery_entry, null);
            holder = new ViewHolder();
            holder.galleryListView = (HListView) rowView.findViewById(R.id.galleryListView);
            holder.galleryTextView = (TextView) rowView.findViewById(R.id.galleryTextView);
            FontHelper.applyRegularFontOnTextView(holder.galleryTextView);
            rowView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        try
        {
            /*
             * Gallery json structure
             * { "title": "Text", "images": [{"title": "Text", "description": "Text", "image_thumb_150": "URL"}, ...]}
             */
            String title = gallery.getString("title");
            holder.galleryTextView.setText(title);
            JSONArray images = gallery.getJSONArray("images");
            // A new thumbnail adapter is made on each bind, so a recycled row never keeps another
            // gallery's images.
            GalleryAdapter adapter = new GalleryAdapter(images, context, inflater);
            holder.galleryListView.setAdapter(adapter);
            // The gallery index rides on the inner list's tag because onItemClick receives only
            // that list and the thumbnail position; this adapter is the shared listener for every
            // row.
            holder.galleryListView.setTag(position);
            holder.galleryListView.setOnItemClickListener(this);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        // The color is set on every bind, reading Desing.isLightMode() each time instead of
        // caching it.
        if (Desing.isLightMode())
            holder.galleryTextView.setTextColor(Color.BLACK);
        else
            holder.galleryTextView.setTextColor(Color.WHITE);
        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // parent is the HListView tagged in getView, so its tag gives the gallery index, while
        // position is the image index within that gallery; for example, tapping the third
        // thumbnail of the second gallery sends gallery 1's images and position 2.
        int galleryPosition = (Integer) parent.getTag();
        Intent galleryActivityIntent = new Intent(context, GalleryActivity.class);
        try
        {
            // If the images array cannot be read, the activity is still started, only without the
            // "json" extra.
            galleryActivityIntent.putExtra("json", getItem(galleryPosition).getJSONArray("images").toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        galleryActivityIntent.putExtra("position", position);
        context.startActivity(galleryActivityIntent);
        ((Activity)context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public static class ViewHolder
    {
        HListView galleryListView;
        TextView galleryTextView;
    }
}
