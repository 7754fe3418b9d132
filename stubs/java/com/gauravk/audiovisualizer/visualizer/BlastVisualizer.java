// Stand-in for AudioVisualizer com.gauravk.audiovisualizer.visualizer.BlastVisualizer: a view that
// attaches android.media.audiofx.Visualizer to an audio session and draws its waveform as a filled
// shape around the centre (a circle while there is no sound). If the Visualizer cannot be made
// (no RECORD_AUDIO permission, bad session) the view just shows the circle.
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public class BlastVisualizer extends View {

    private static final int POINTS = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Visualizer visualizer;
    private byte[] waveform;

    public BlastVisualizer(Context context) {
        this(context, null);
    }

    public BlastVisualizer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs go only to View, so no custom attributes are read and the fill is the theme's
     * colorAccent when it resolves to a colour, else white, unlike the library, which takes its
     * colour and density from the view's XML attributes.
     */
    public BlastVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue accent = new TypedValue();
        boolean hasAccent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT;
        paint.setColor(hasAccent ? accent.data : Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setAudioSessionId(int audioSessionId) {
        release();
        try {
            visualizer = new Visualizer(audioSessionId);
            visualizer.setEnabled(false);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                    waveform = bytes;
                    postInvalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            Log.w("BlastVisualizer", "cannot attach to audio session " + audioSessionId, e);
            release();
        }
    }

    public void release() {
        if (visualizer != null) {
            try {
                visualizer.release();
            } catch (RuntimeException e) {
                Log.w("BlastVisualizer", "release", e);
            }
            visualizer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(centerX, centerY) / 2f;
        byte[] bytes = waveform;
        path.reset();
        for (int i = 0; i < POINTS; i++) {
            float amplitude = 0;
            if (bytes != null && bytes.length > 0) {
                // 8-bit unsigned PCM: 128 is silence
                amplitude = Math.abs((bytes[i * bytes.length / POINTS] & 0xFF) - 128) / 128f;
            }
            float r = radius * (1 + amplitude);
            double angle = 2 * Math.PI * i / POINTS;
            float x = centerX + (float) (r * Math.cos(angle));
            float y = centerY + (float) (r * Math.sin(angle));
            if (i == 0)
                path.moveTo(x, y);
            else
                path.lineTo(x, y);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
