/*
 * An ImageView that clips its drawing to a rounded rectangle covering its full bounds. Each
 * constructor sets up a reusable Path, and every onDraw rebuilds that path from the current size
 * before letting ImageView draw the image inside the clip.
 */
package com.dorvanix.unicornradio.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundRectCornerImageView extends ImageView {

    /**
     * Corner radius in canvas pixels, used for both x and y, so corners are circular; it never
     * changes after construction.
     */
    private float radius = 18.0f;
    private Path path;
    private RectF rect;

    public RoundRectCornerImageView(Context context) {
        super(context);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Creating the Path once here lets onDraw reset and reuse it instead of allocating a new one
     * each frame.
     */
    private void init() {
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so the clip follows size changes; for a 200x100 view the rect is
        // (0,0)-(200,100).
        rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Clipping before super.onDraw means everything ImageView paints is cut to the rounded
        // shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
