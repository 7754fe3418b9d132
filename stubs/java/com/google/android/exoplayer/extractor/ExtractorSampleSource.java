// Stand-in for ExoPlayer r1 com.google.android.exoplayer.extractor.ExtractorSampleSource: compile-only.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class ExtractorSampleSource {

    /**
     * Ignores every argument, unlike ExoPlayer, which loads and extracts media from the URI.
     */
    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator,
                                 int requestedBufferSize) {
    }
}
