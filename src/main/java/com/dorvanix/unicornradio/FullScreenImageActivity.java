/*
 * Shows one song full screen: the close button finishes the activity, and the "song" extra is
 * split at its first " - " into the artist and title labels. The picture comes from getImageUrl
 * only when the thumb-status extra equals Show's ordinal. getImageUrl tries the known JSON shapes
 * in a fixed order and returns "" when none matches or parsing fails. An empty result shows the
 * launcher icon directly; otherwise Picasso loads the URL, using that icon as placeholder and
 * error image.
 */
package com.dorvanix.unicornradio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.font.FontHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the artist picture of a song full screen with the song title and artist.
 * Extras: "song" ("Artist - Title"), "json" (the artist JSON the picture comes from),
 * "artist_thumb_status" (ordinal of Channel.ArtistThumbStatus).
 */
public class FullScreenImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_full_screen_image);

        ImageView imageView = (ImageView) findViewById(R.id.full_screen_image);
        TextView titleTextView = (TextView) findViewById(R.id.full_screen_song_title);
        TextView artistTextView = (TextView) findViewById(R.id.full_screen_song_artist);
        FontHelper.applyBoldFontOnTextView(titleTextView);
        FontHelper.applyRegularFontOnTextView(artistTextView);

        findViewById(R.id.full_screen_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String song = getIntent().getStringExtra("song");
        String artist = "";
        String title = song != null ? song.trim() : "";
        // Example: "Artist - Song" gives separator 6, artist substring(0, 6) = "Artist" and title
        // substring(9) = "Song"; with no " - " the whole trimmed string stays the title and the
        // artist is empty.
        int separator = title.indexOf(" - ");
        if (separator >= 0) {
            artist = title.substring(0, separator).trim();
            title = title.substring(separator + 3).trim();
        }
        titleTextView.setText(title);
        artistTextView.setText(artist);
        // Selected state is what lets marquee-ellipsized TextViews scroll, so long names can move
        // if the layout uses marquee.
        titleTextView.setSelected(true);
        artistTextView.setSelected(true);

        // A missing extra defaults to Show, so callers that omit it still get a picture.
        int status = getIntent().getIntExtra("artist_thumb_status", Channel.ArtistThumbStatus.Show.ordinal());
        String imageUrl = "";
        if (status == Channel.ArtistThumbStatus.Show.ordinal()) {
            imageUrl = getImageUrl(getIntent().getStringExtra("json"));
        }
        if (imageUrl.isEmpty()) {
            imageView.setImageResource(R.mipmap.ic_launcher);
        } else {
            Picasso.with(this).load(imageUrl)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(imageView);
        }
    }

    /**
     * Picks the largest picture out of the artist JSON shapes the app stores
     * (Centova track, RSS enclosure, thumbnail list, last.fm, iTunes).
     */
    private static String getImageUrl(String json) {
        if (json == null || json.isEmpty()) {
            return "";
        }
        try {
            // Branches are tried in this order, so an object holding both "data" and "enclosure"
            // uses "data", and only element 0 of "data" is read.
            JSONObject object = new JSONObject(json);
            if (object.has("data")) {
                return object.getJSONArray("data").getJSONObject(0).getJSONObject("track").getString("imageurl");
            } else if (object.has("enclosure")) {
                return object.getJSONObject("enclosure").getString("url");
            } else if (object.has("thumb_image_360") && !object.getString("thumb_image_360").isEmpty()) {
                return object.getString("thumb_image_360");
            } else if (object.has("thumb_image")) {
                return object.getString("thumb_image");
            } else if (object.has("artist")) {
                JSONArray images = object.getJSONObject("artist").getJSONArray("image");
                // Walks the image list from the end, so the last entry with a non-empty "#text"
                // wins; if every entry is empty the loop ends and the method returns "".
                for (int i = images.length() - 1; i >= 0; i--) {
                    String url = images.getJSONObject(i).optString("#text");
                    if (!url.isEmpty()) {
                        return url;
                    }
                }
            } else if (object.has("results")) {
                // Rewrites the 100x100 artwork URL to ask for the 600x600 size of the same image.
                return object.getJSONArray("results").getJSONObject(0).getString("artworkUrl100")
                        .replace("100x100", "600x600");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
