// Stand-in for ExoPlayer r1 com.google.android.exoplayer.ExoPlaybackException: compile-only.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
}
