// Stand-in for Google Cast com.google.android.gms.cast.framework.media.RemoteMediaClient: the player
// on a cast device. No cast session ever exists here, so it is never reached; the members the code
// calls do nothing and report an idle player.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;

public class RemoteMediaClient {

    /** Status callbacks; subclasses override what they need and call super. */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }

        public void onAdBreakStatusUpdated() {
        }
    }

    private RemoteMediaClient() {
    }

    /**
     * Stores nothing, so no Callback method is ever called, unlike Cast, which reports status
     * through them.
     */
    public void registerCallback(Callback callback) {
    }

    public void unregisterCallback(Callback callback) {
    }

    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
    }

    public void play() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void seek(long position) {
    }

    public void setStreamVolume(double volume) {
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public long getApproximateStreamPosition() {
        return 0;
    }

    public long getStreamDuration() {
        return 0;
    }

    public MediaInfo getMediaInfo() {
        return null;
    }

    public int getPlayerState() {
        return MediaStatus.PLAYER_STATE_IDLE;
    }

    public int getIdleReason() {
        return MediaStatus.IDLE_REASON_NONE;
    }
}
