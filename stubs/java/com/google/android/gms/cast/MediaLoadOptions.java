// Stand-in for Google Cast com.google.android.gms.cast.MediaLoadOptions: autoplay and start position
// for RemoteMediaClient.load. There is never a cast device here, so it is only built, never sent.
package com.google.android.gms.cast;

public class MediaLoadOptions {

    private MediaLoadOptions() {
    }

    public static class Builder {

        public Builder setAutoplay(boolean autoplay) {
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            return this;
        }

        public MediaLoadOptions build() {
            return new MediaLoadOptions();
        }
    }
}
