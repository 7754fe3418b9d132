package com.dorvanix.unicornradio.assets;

public interface VodPlayInterface {
    public void onPlayButtonClicked(String name, String caption, String link, String description, String imageUrl, int position);
}
