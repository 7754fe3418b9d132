/*
 * Shows SoundCloud entries from a JSON array as list rows, one row per array element, with
 * thumbnail URLs taken from a separate list at the same position. getView reuses recycled rows
 * through a ViewHolder kept as the view tag. It fills the title and description from each entry's
 * JSON keys, then loads the thumbnail with Picasso or clears it. Finally it sets the text colors
 * from the current light or dark design mode.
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

public class SoundCloudAdapter extends BaseAdapter {
	
	Context context;
	JSONArray soundcloudJsonArray;		
	/**
	 * Matched to the JSON array by index; when it is not null it must have an element for every
	 * position, because getView reads it by position directly.
	 */
	ArrayList<String> soundcloundThumbnails;	
	LayoutInflater inflater;
	
	public SoundCloudAdapter(JSONArray soundcloudJsonArray, ArrayList<String> soundcloundThumbnails, Context context)
	{			
		this.context = context;
		this.soundcloudJsonArray = soundcloudJsonArray;	
		this.soundcloundThumbnails = soundcloundThumbnails;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
	}	
	
	/**
	 * Rows already on screen keep their old thumbnails until they are bound again.
	 */
	public void setSoundcloundThumbnails(ArrayList<String> soundcloundThumbnails)
	{
		this.soundcloundThumbnails = soundcloundThumbnails;
	}		

	@Override
	public int getCount() {	
		return soundcloudJsonArray.length();		
	}

	@Override
	public JSONObject getItem(int position) {
		// Stays null if the element is not a JSON object or the position is out of range; the
		// exception is only printed.
		JSONObject jsonObject = null;
		try {
			jsonObject = soundcloudJsonArray.getJSONObject(position);			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {		
		// The position is used as the id, so ids do not follow an entry if the array changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
				
        if(convertView == null)
        {        	
        	convertView = inflater.inflate(R.layout.soundclound_entry, null);
        	holder = new ViewHolder();
        	holder.descriptionTextView = (TextView)convertView.findViewById(R.id.soundcloudDescriptionTextView);        	
        	holder.titleTextView = (TextView)convertView.findViewById(R.id.soundcloudTitleTextView);        	
        	holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.soundcloudImageView);        	
        	// Fonts are set only at inflation because recycled rows keep them.
        	FontHelper.applyRegularFontOnTextView(holder.titleTextView);
        	FontHelper.applyRegularFontOnTextView(holder.descriptionTextView);
        	convertView.setTag(holder);		    	
        }
        else
        {
        	holder = (ViewHolder)convertView.getTag();
        }
				
        // getting soundcloud entry
        JSONObject soundcloudObject = getItem(position);

		// A missing key throws here, so the later fields and colors keep whatever the recycled row
		// last showed.
		try {
			// assigning values
			holder.descriptionTextView.setText(soundcloudObject.getString("soundcloud-description"));				
			holder.titleTextView.setText(soundcloudObject.getString("soundcloud-title"));
			
			// download thumbnail and show it in imageview
			if(soundcloundThumbnails != null && !soundcloundThumbnails.get(position).isEmpty())
			{
				Picasso.with(context).load(soundcloundThumbnails.get(position)).into(holder.thumbnailImageView);	
			}
			else
			{
				// Cancelling matters for recycled rows: an earlier Picasso load could otherwise
				// finish and show another entry's image.
				Picasso.with(context).cancelRequest(holder.thumbnailImageView);
				holder.thumbnailImageView.setImageDrawable(null);
			}
			
			// design
			if(Desing.isLightMode())
			{
				holder.titleTextView.setTextColor(Color.BLACK);
				holder.descriptionTextView.setTextColor(Color.DKGRAY);
			}
			else
			{
				holder.titleTextView.setTextColor(Color.WHITE);
				holder.descriptionTextView.setTextColor(Color.LTGRAY);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	                  
        
        return convertView;
	}
	
	public static class ViewHolder
    {
        TextView descriptionTextView, titleTextView;  
        ImageView thumbnailImageView;
    }

}
