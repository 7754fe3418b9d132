package com.dorvanix.unicornradio.assets;

import java.util.ArrayList;
import java.util.List;

/**
 * An RSS &lt;channel&gt;: its image and its items.
 */
public class RSSFeed {

    private String image;
    private List<RSSItem> items = new ArrayList<>();

    public RSSFeed(String image) {
        this.image = image;
    }

    /**
     * @return the channel image url, "" if the feed has none
     */
    public String getImage() {
        return image;
    }

    public List<RSSItem> getItems() {
        return items;
    }

    public void setItems(List<RSSItem> items) {
        this.items = items;
    }
}
