/*
 * Attaches the platform Visualizer to an audio session and draws its FFT as 32 vertical bars, in a
 * view added at the back of the given RelativeLayout. loadView first undoes any earlier load. When
 * RECORD_AUDIO is granted, it then creates and configures the Visualizer, whose FFT callback feeds
 * BarsView.updateFft. updateFft turns the byte pairs into levels from 0 to 1 and requests a
 * redraw, which onDraw paints. unLoad releases the Visualizer, removes the bars and hides the
 * full-screen button. isLoaded is true only after a loadView that reached its end, and false after
 * unLoad or after any load that stopped early.
 */
package com.dorvanix.unicornradio.test;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorvanix.unicornradio.dataclass.Desing;

/**
 * Draws the spectrum of a playing audio session as bars inside a RelativeLayout,
 * using the platform {@link Visualizer} (needs the RECORD_AUDIO permission).
 */
public class VisualizerHelper {

    private static final String TAG = "VisualizerHelper";
    private static final int BAR_COUNT = 32;

    /* Button that opens the full screen visualizer: shown only while one runs */
    public View imvFullScreenVisual;
    public boolean isLoaded = false;

    private final RelativeLayout container;
    private Visualizer visualizer;
    private BarsView barsView;

    public VisualizerHelper(RelativeLayout container) {
        this.container = container;
    }

    public void loadView(int audioSessionId, Activity activity) {
        // Clearing the previous load first keeps at most one Visualizer and one bars view per
        // helper.
        unLoad();
        if (container == null || activity == null || audioSessionId == -1) {
            return;
        }
        // The platform refuses to create a Visualizer without this permission, so loading stops
        // here and nothing is shown.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        final BarsView view = new BarsView(activity);
        try {
            visualizer = new Visualizer(audioSessionId);
            // The capture size can only be changed while the Visualizer is disabled. For that
            // reason it is enabled only after the size and listener are set.
            visualizer.setEnabled(false);
            int[] range = Visualizer.getCaptureSizeRange();
            // Clamps 512 into the supported range. With a range of 128 to 1024 the size is 512;
            // with a minimum of 1024 it would be 1024.
            visualizer.setCaptureSize(Math.min(Math.max(512, range[0]), range[1]));
            // The trailing arguments ask for FFT data only (waveform false, fft true), at half the
            // highest capture rate the platform allows.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    view.updateFft(fft);
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (Exception e) {
            // Any exception during setup frees the partly built Visualizer. No bars view is added
            // and isLoaded stays false.
            Log.w(TAG, "Visualizer not available for session " + audioSessionId, e);
            releaseVisualizer();
            return;
        }
        barsView = view;
        // Index 0 places the bars behind children already in the container.
        container.addView(barsView, 0, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (imvFullScreenVisual != null) {
            imvFullScreenVisual.setVisibility(View.VISIBLE);
        }
        isLoaded = true;
    }

    public void unLoad() {
        releaseVisualizer();
        if (barsView != null) {
            if (container != null) {
                container.removeView(barsView);
            }
            barsView = null;
        }
        if (imvFullScreenVisual != null) {
            imvFullScreenVisual.setVisibility(View.GONE);
        }
        isLoaded = false;
    }

    private void releaseVisualizer() {
        if (visualizer != null) {
            try {
                // A failure to disable is only printed, so that release still runs and the field
                // is cleared.
                visualizer.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            visualizer.release();
            visualizer = null;
        }
    }

    /* Vertical bars, one per frequency band, growing from the bottom */
    private static class BarsView extends View {

        /**
         * Height of each bar as a fraction from 0 to 1 of the view height, written by updateFft
         * and read by onDraw.
         */
        private final float[] levels = new float[BAR_COUNT];
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BarsView(Context context) {
            super(context);
            int color = Color.WHITE;
            try {
                // The colour comes from the design's top bar colour string; if reading or parsing
                // it throws, the bars stay white.
                color = Color.parseColor(Desing.getDesingColor("top_bar_color"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            paint.setColor(color);
            // Alpha 160 of 255 makes the bars partly see-through. It must follow setColor, because
            // setColor also replaces the alpha.
            paint.setAlpha(160);
        }

        void updateFft(byte[] fft) {
            // fft holds the real and imaginary parts of each frequency: [re0, reN/2, re1, im1, re2, im2, ...]
            int bins = fft.length / 2 - 1;
            // With a 512-byte capture, bins is 255 and each bar averages 255 / 32 = 7 bins. The
            // bars then cover bins 1 to 224 and leave the top 31 undrawn; bin 0 is skipped by
            // starting at 1.
            int binsPerBar = Math.max(1, bins / BAR_COUNT);
            for (int bar = 0; bar < BAR_COUNT; bar++) {
                float sum = 0;
                for (int b = 0; b < binsPerBar; b++) {
                    int bin = 1 + bar * binsPerBar + b;
                    // Stops before reading past the array. With fewer than 32 bins, binsPerBar is
                    // 1, and the bars beyond the data keep a zero sum and so a zero level.
                    if (2 * bin + 1 >= fft.length) {
                        break;
                    }
                    float re = fft[2 * bin];
                    float im = fft[2 * bin + 1];
                    sum += (float) Math.hypot(re, im);
                }
                float magnitude = sum / binsPerBar;
                // A magnitude of 10 gives 20 dB and a level of 20 / 45 ≈ 0.44. Magnitudes of 1 or
                // less give 0 dB or below and so an empty bar.
                float db = magnitude > 0 ? (float) (20 * Math.log10(magnitude)) : 0;
                // 8-bit fft values give at most about 45 dB
                levels[bar] = Math.max(0f, Math.min(1f, db / 45f));
            }
            // postInvalidate schedules onDraw through the view's message queue, which works from
            // any thread.
            postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float width = getWidth();
            float height = getHeight();
            float barWidth = width / BAR_COUNT;
            // Each bar gets 1/32 of the width, with a fifth of it left as a gap, half on each
            // side. On a 320 px view a bar slot is 10 px, and the bar is drawn from 1 to 9.
            float gap = barWidth / 5;
            for (int bar = 0; bar < BAR_COUNT; bar++) {
                float left = bar * barWidth + gap / 2;
                // A level of 1 gives top 0, a full-height bar; a level of 0 gives top equal to
                // height, an empty rectangle.
                float top = height - levels[bar] * height;
                canvas.drawRect(left, top, left + barWidth - gap, height, paint);
            }
        }
    }
}
