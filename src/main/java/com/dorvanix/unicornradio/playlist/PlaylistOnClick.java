/*
 * Receives clicks on an adapter row's four buttons, each passing the row position.
 */
package com.dorvanix.unicornradio.playlist;

public interface PlaylistOnClick {
    void onDownloadClick(int position);

    void onMainPlayPauseClick(int position);

    void onPlayPauseClick(int position);

    void onShuffleCumBuyClick(int position);

}
