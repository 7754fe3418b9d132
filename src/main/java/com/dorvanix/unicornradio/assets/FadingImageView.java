/*
 * Shows network-loaded pictures with a short fade-in each time a non-null bitmap is set.
 */
package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.ui.NetworkImageView;

/**
 * A NetworkImageView that fades each loaded image in.
 */
public class FadingImageView extends NetworkImageView {

    private static final int FADE_IN_TIME_MS = 250;

    public FadingImageView(Context context) {
        super(context);
    }

    public FadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            // Cancelling any running fade first restarts it from fully transparent, so an image
            // that arrives mid-fade still fades in fully. A null bitmap clears the view with no
            // animation and leaves alpha unchanged.
            animate().cancel();
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_IN_TIME_MS).start();
        }
    }
}
