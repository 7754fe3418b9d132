// Stand-in for ExoPlayer r1 com.google.android.exoplayer.ExoPlayer: compile-only. Only the dead
// assets.RadioPlayer uses it (the app plays through ExoMedia's EMAudioPlayer instead), so
// Factory.newInstance refuses to make a player.
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            throw new UnsupportedOperationException("ExoPlayer r1 is not available (compile-only stand-in)");
        }
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    void sendMessage(TrackRenderer component, int messageType, Object message);

    void stop();

    void release();
}
