// Stand-in for ExoPlayer r1 com.google.android.exoplayer.TrackRenderer: compile-only, the type
// ExoPlayer.prepare and sendMessage take.
package com.google.android.exoplayer;

public abstract class TrackRenderer {
}
