/*
 * Callback contract for starting playback of an on-demand item.
 */
package com.dorvanix.unicornradio.assets;

public interface VodPlayInterface {
    public void onPlayButtonClicked(String id, String type, String url, String title, String imageUrl, int startSecond);
}
