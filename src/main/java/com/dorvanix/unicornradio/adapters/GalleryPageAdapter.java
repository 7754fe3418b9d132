/*
 * Pages through a gallery's images at full screen, one ViewPager page per JSON object, each
 * showing the image_thumb_300 picture with its title and description. The screen size is read once
 * in the constructor and used to scale each image so it fits inside the display. instantiateItem
 * adds the inflated page to the pager and returns that same view as the page key, which
 * isViewFromObject and destroyItem rely on. Tapping an image toggles its caption texts.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.font.FontHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPageAdapter extends PagerAdapter
{
    Context context;
    JSONArray galleryJsonArray;
    LayoutInflater inflater;
    /**
     * Display size in pixels taken at construction; it is not refreshed later, for example after a
     * rotation.
     */
    int width;
    int height;

    public GalleryPageAdapter(JSONArray jsonArray, Context fromActivity)
    {
        this.context = fromActivity;
        this.galleryJsonArray = jsonArray;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
    }

    @Override
    public int getCount()
    {
        return galleryJsonArray.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The key returned by instantiateItem is the page view itself, so an identity comparison
        // is enough.
        return (view == (View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // layout
        View imageLayout = inflater.inflate(R.layout.gallery_image_layout, null);
        ViewPager pager = (ViewPager) container;
        // ViewPager expects instantiateItem to add the page view to the container itself.
        pager.addView(imageLayout, 0);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.galleryImageView);
        final TextView titleTextView = (TextView) imageLayout.findViewById(R.id.imageTitleTextView);
        final TextView descriptionTextView = (TextView) imageLayout.findViewById(R.id.imageDescriptionTextView);
        FontHelper.applyRegularFontOnTextView(titleTextView);
        FontHelper.applyRegularFontOnTextView(descriptionTextView);
        try
        {
            JSONObject jsonObject = galleryJsonArray.getJSONObject(position);
            String imageUrl = jsonObject.getString("image_thumb_300");
            // Resizing to the screen size with centerInside scales the image up or down to fit
            // wholly within the display while keeping its aspect ratio; for example, a 1080x1920
            // screen and a 300x200 image give 1080x720.
            Picasso.with(context).load(imageUrl).resize(width, height).centerInside().into(imageView);
            titleTextView.setText(jsonObject.getString("title"));
            descriptionTextView.setText(jsonObject.getString("description"));
            // Lets a long description scroll inside its own TextView.
            descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The toggle is driven by the title's state alone, and the description simply
                    // follows it.
                    if (titleTextView.isShown())
                    {
                        titleTextView.setVisibility(View.INVISIBLE);
                        descriptionTextView.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        titleTextView.setVisibility(View.VISIBLE);
                        descriptionTextView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        catch (JSONException ex)
        {
            // A missing field stops the remaining steps, so a page can lack its caption or its tap
            // toggle, but it is still added and returned.
            ex.printStackTrace();
        }
        return imageLayout;
    }

    /**
     * The object is the view added in instantiateItem, so that same view is removed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ((ViewPager)container).removeView((View)object);
    }


    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes ViewPager treat every page as gone on notifyDataSetChanged, so all
        // pages are rebuilt from the current array.
        return POSITION_NONE;
    }
}
