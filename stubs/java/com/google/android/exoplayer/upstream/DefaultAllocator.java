// Stand-in for ExoPlayer r1 com.google.android.exoplayer.upstream.DefaultAllocator: compile-only.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
