// Stand-in for ExoMedia com.devbrackets.android.exomedia.core.video.scale.ScaleType:
// how EMVideoView fits the video into its bounds.
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    CENTER_CROP,
    FIT_CENTER
}
