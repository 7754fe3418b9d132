package com.dorvanix.unicornradio;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.dorvanix.unicornradio.adapters.GalleryPageAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Pages through the pictures of one gallery full screen, with their title and description.
 * Extras: "json" (the gallery's images array), "position" (the picture to open at).
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery_activity);

        ViewPager viewPager = (ViewPager) findViewById(R.id.galleryViewPager);
        try {
            viewPager.setAdapter(new GalleryPageAdapter(new JSONArray(getIntent().getStringExtra("json")), this));
            viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
