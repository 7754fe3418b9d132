// Stand-in for ExoPlayer r1 com.google.android.exoplayer.MediaCodecSelector: compile-only.
package com.google.android.exoplayer;

public class MediaCodecSelector {

    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();
}
