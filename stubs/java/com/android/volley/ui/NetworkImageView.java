// Stand-in for VolleyPlus com.android.volley.ui.NetworkImageView: an ImageView that shows the
// bitmap at a url (loaded by ImageLoader), a default image meanwhile and an error image on failure.
package com.android.volley.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * The load starts as soon as setImageUrl is called, and an earlier load is never cancelled, only
 * its late result ignored; Volley's NetworkImageView waits for layout, passes the view size to the
 * loader and cancels a superseded request.
 */
public class NetworkImageView extends ImageView {

    private String url;
    private int defaultImageResId;
    private int errorImageResId;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    public void setErrorImageResId(int errorImageResId) {
        this.errorImageResId = errorImageResId;
    }

    /** Null or empty url: just the default image. Main thread only. */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        if (defaultImageResId != 0)
            setImageResource(defaultImageResId);
        else
            setImageBitmap(null);
        if (url == null || url.isEmpty() || imageLoader == null)
            return;
        final String wanted = url;
        imageLoader.get(wanted, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (wanted.equals(NetworkImageView.this.url))
                    setImageBitmap(bitmap);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (wanted.equals(NetworkImageView.this.url) && errorImageResId != 0)
                    setImageResource(errorImageResId);
            }
        });
    }
}
