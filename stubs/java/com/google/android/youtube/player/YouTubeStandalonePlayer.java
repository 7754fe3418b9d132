// Stand-in for the YouTube Android Player API com.google.android.youtube.player.YouTubeStandalonePlayer:
// there is no YouTube player service here, so the video is handed to whatever shows
// https://www.youtube.com/watch?v=ID (the YouTube app or a browser), with the video id and the
// start time as extras.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    public static final String EXTRA_VIDEO_ID = "video_id";
    public static final String EXTRA_START_TIME_MILLIS = "start_time_millis";

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)));
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        intent.putExtra(EXTRA_START_TIME_MILLIS, timeMillis);
        return intent;
    }

    /** Never null: the viewer started by createVideoIntent reports nothing, so this is SUCCESS. */
    public static YouTubeInitializationResult getReturnedInitializationResult(Intent resultIntent) {
        return YouTubeInitializationResult.SUCCESS;
    }
}
