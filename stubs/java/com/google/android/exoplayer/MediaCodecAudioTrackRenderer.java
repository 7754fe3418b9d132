// Stand-in for ExoPlayer r1 com.google.android.exoplayer.MediaCodecAudioTrackRenderer: compile-only.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    public static final int MSG_SET_VOLUME = 1;

    /**
     * Ignores both arguments, unlike ExoPlayer, which decodes audio from the source.
     */
    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector) {
    }
}
