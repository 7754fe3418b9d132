/*
 * Binds stored favorite songs into list rows that show the artist, the title, an optional
 * thumbnail and a like icon. Each song is a ContentValues row with "song_name" and "song_json".
 * getView inflates a row or reuses one through ViewHolder, splits song_name into artist and title,
 * and takes a thumbnail URL from whichever of three JSON shapes song_json has. Tapping the like
 * icon opens a confirmation dialog. Confirming deletes the song from DatabaseHelper by name and,
 * only if that succeeds, removes it from the list passed in and refreshes.
 */
package com.dorvanix.unicornradio.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.Channel.ArtistThumbStatus;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.font.FontHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSongsAdapter extends BaseAdapter implements OnClickListener 
{

	/**
	 * Used only as the owner of the removal dialog.
	 */
	private Activity parentActivity;
	private List<ContentValues> songsList;
	/**
	 * Decides per row whether the thumbnail is removed from the layout (Hide), loaded (Show), or
	 * left in the layout with no image URL (any other value).
	 */
	private ArtistThumbStatus artistThumbStatus;
	/**
	 * Read once in the constructor, so a theme change after construction is not reflected until a
	 * new adapter is built.
	 */
	boolean isLight;
	
	public FavoriteSongsAdapter(List<ContentValues> songs, Activity activity, ArtistThumbStatus status)
	{
        this.songsList = songs;
        isLight = Desing.isLightMode();
        this.parentActivity = activity;
        this.artistThumbStatus = status;
	}
	
	@Override
	public int getCount()
	{
		return songsList.size();
	}

	@Override
	public long getItemId(int pos)
	{
        // The position doubles as the id because rows carry no stable key, so ids shift when a
        // song is removed.
        return pos;
	}

	@Override
	public ContentValues getItem(int pos)
	{
        return songsList.get(pos);
	}

	@Override
    public View getView(int pos, View convertView, ViewGroup parent)
	{
        ViewHolder holder;
        View rowView = convertView;

		// Fonts, text colors and the Hide visibility are applied only when a row is first inflated
		// and recycled rows keep them; this holds because isLight and artistThumbStatus are only
		// set in the constructor.
		if (convertView == null)
		{
            holder = new ViewHolder();
			rowView = ((LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.song_entry, parent, false);

            holder.artistImageView = (NetworkImageView) rowView.findViewById(R.id.artistImageView);
			holder.artistTextView = (TextView) rowView.findViewById(R.id.songArtistTextView);
			holder.songTextView = (TextView) rowView.findViewById(R.id.songTitleTextView);
			holder.likeImageView = (ImageView) rowView.findViewById(R.id.likeImageView);
			holder.likeImageView.setVisibility(View.VISIBLE);
			
			FontHelper.applyBoldFontOnTextView(holder.songTextView);
			FontHelper.applyRegularFontOnTextView(holder.artistTextView);

			if (isLight)
			{
				holder.artistTextView.setTextColor(Color.BLACK);
				holder.songTextView.setTextColor(Color.BLACK);
			}
			else
			{    
				holder.artistTextView.setTextColor(Color.WHITE);
				holder.songTextView.setTextColor(Color.WHITE);
			}
			
			if (this.artistThumbStatus == ArtistThumbStatus.Hide) 
			{
				holder.artistImageView.setVisibility(View.GONE);
			}

            rowView.setTag(holder);
		}

        else
		{
            holder = (ViewHolder) convertView.getTag();
        }

		// 0 = artist, 1 = song title
        ContentValues cv = getItem(pos);
		String[] parts = Artist.splitFullSongTitle(cv.getAsString("song_name"));
        String artist = !parts[0].isEmpty() ? parts[0] : parts[1];
        String song = parts[0].isEmpty() ? parts[0] : parts[1];

        // Set on every bind so recycled rows get the same placeholder and error image.
        holder.artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
        holder.artistImageView.setErrorImageResId(R.mipmap.ic_launcher);

        // image loader
        try
        {
            String imageURL = "";
            JSONObject songJSON = new JSONObject(cv.getAsString("song_json"));
            // Checks three JSON shapes in order: a direct thumb_image field, an artist object
            // whose image array's third entry holds the URL under "#text", or a results array
            // whose first entry has artworkUrl100; if none match, the URL stays empty.
            if (songJSON.has("thumb_image"))
            {
                imageURL = songJSON.getString("thumb_image");
            }
            else if(songJSON.has("artist"))
            {
                // A missing image array or one with fewer than three entries throws JSONException,
                // which skips setImageUrl for this row.
                JSONArray artistImages = songJSON.getJSONObject("artist").getJSONArray("image");
                imageURL = artistImages.getJSONObject(2).getString("#text");
            }
            else if (songJSON.has("results"))
            {
                imageURL = songJSON.getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
            }

            // Any status other than Show discards the URL found above, so the view is given an
            // empty one.
            if (artistThumbStatus != ArtistThumbStatus.Show)
            {
                imageURL = "";
            }
            holder.artistImageView.setImageUrl(imageURL, AppController.getInstance().getImageLoader());
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }

		holder.artistTextView.setText(artist);
		holder.songTextView.setText(song);

		// The row position travels on the icon's tag so the shared onClick knows which song was
		// tapped; it is reset on every bind because recycled views move between positions.
		holder.likeImageView.setTag(Integer.valueOf(pos));
		holder.likeImageView.setOnClickListener(this);
		
		return rowView;
	}
	
	@Override
	public void onClick(View v) 
	{	
		final int item = (Integer) v.getTag();

		// The "no" string sits on the positive button with an empty handler, while the "yes"
		// string on the negative button performs the delete.
		new AlertDialog.Builder(parentActivity).setMessage(AppController.getInstance().getString(R.string.favorite_remove)).setPositiveButton(AppController.getInstance().getString(R.string.no), new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{				
			}
		}).setNegativeButton(AppController.getInstance().getString(R.string.yes), new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
                ContentValues row = getItem(item);
                String songName = row.getAsString("song_name");
				DatabaseHelper db = DatabaseHelper.getInstance(AppController.getInstance());
				// Nothing is removed if the database cannot be opened; once it is open, it is
				// closed after the delete attempt whether or not the delete succeeded.
				if (db.openDB())
				{								
					if (db.deleteSong(songName))
					{
						// The list entry is dropped only after the database row is gone, which
						// keeps the screen and storage in step; notifyDataSetChanged then rebinds
						// so the remaining rows get fresh position tags.
						songsList.remove(item);
						notifyDataSetChanged();
					}
					db.closeDB();
				}
			}
		}).show();
	}
	
	/**
	 * Caches the four child views of a song row and is stored as the row's tag, so recycled rows
	 * skip findViewById.
	 */
	public static class ViewHolder 
    {
        NetworkImageView artistImageView;
		TextView artistTextView;
		TextView songTextView;
		ImageView likeImageView;
	}
}
