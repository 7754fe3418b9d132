/*
 * Lists YouTube videos from a JSONArray loaded once in the constructor from stored YouTube
 * preferences. Each row shows a title, a description and a thumbnail fetched over the network
 * through the app's shared image loader. Rows are recycled through a ViewHolder kept in the view's
 * tag. A null array gives an empty list; a JSON error on a row is logged and the remaining views
 * of that row are left unchanged.
 */
package com.dorvanix.unicornradio.adapters;

import android.app.Service;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.YouTube;
import com.dorvanix.unicornradio.font.FontHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeAdapter extends BaseAdapter {

    JSONArray youtubeArray;
    boolean isLight;

    public YouTubeAdapter(){
        // The array is loaded once, so later preference changes show only in a new adapter.
        youtubeArray = YouTube.getJsonObject(YouTube.getPreference());
        isLight = Desing.isLightMode();
    }

    @Override
    public int getCount() {
        // With a null array the list reports zero rows, so getView and getItem are never asked to
        // read it.
        if(youtubeArray == null)
            return 0;

        return youtubeArray.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // The row's JSON object is returned as a string; a position with no object there logs
            // the error and falls through to null.
            return youtubeArray.getJSONObject(position).toString();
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
        final ViewHolder holder;
        View v;

        if(convertView == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflater  = (LayoutInflater)AppController.getInstance().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.youtube_row, null);
            holder.descriptionTextView = (TextView)v.findViewById(R.id.youTubeDescriptionTextView);
            holder.titleTextView = (TextView)v.findViewById(R.id.youYubeTitleTextView);
            holder.youTubeImageView = (NetworkImageView)v.findViewById(R.id.youYubeRowThumbnailView);
            FontHelper.applyRegularFontOnTextView(holder.titleTextView);
            FontHelper.applyRegularFontOnTextView(holder.descriptionTextView);
            v.setTag(holder);
        }
        else
        {
            v = convertView;
            holder = (ViewHolder)v.getTag();
        }

        try {
            // Fields are set in order, so if a key is missing the earlier fields are already
            // updated and later ones keep a recycled row's old values.
            JSONObject jsonObject = youtubeArray.getJSONObject(position);
            holder.titleTextView.setText(jsonObject.getString("youtube-title"));
            holder.descriptionTextView.setText(jsonObject.getString("youtube-desc"));
            holder.youTubeImageView.setImageUrl(String.format("https://i.ytimg.com/vi/%s/default.jpg", jsonObject.get("youtube-url")), AppController.getInstance().getImageLoader());
            // Colours are set on every bind, unlike fonts, which are applied only when the row is
            // inflated.
            if(isLight)
            {
                holder.titleTextView.setTextColor(Color.BLACK);
                holder.descriptionTextView.setTextColor(Color.BLACK);
            }
            else
            {
                holder.titleTextView.setTextColor(Color.WHITE);
                holder.descriptionTextView.setTextColor(Color.WHITE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }

    public static class ViewHolder
    {
        public TextView descriptionTextView, titleTextView;
        public NetworkImageView youTubeImageView;
    }
}
