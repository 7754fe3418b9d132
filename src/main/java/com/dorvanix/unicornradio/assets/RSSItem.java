package com.dorvanix.unicornradio.assets;

/**
 * One &lt;item&gt; of an RSS feed.
 */
public class RSSItem {

    private String title;
    private String link;
    private String description;
    private String pubdate;
    private String image;

    /**
     * @param guid the item's guid, used as the link when the item has no &lt;link&gt;
     */
    public RSSItem(String title, String link, String description, String pubdate, String guid, String image) {
        this.title = title;
        this.link = link.isEmpty() && guid.startsWith("http") ? guid : link;
        this.description = description;
        this.pubdate = pubdate;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getPubdate() {
        return pubdate;
    }

    public String getImage() {
        return image;
    }

    /**
     * @return true if the image is an http(s) url
     */
    public boolean isImageValid() {
        return image.startsWith("http://") || image.startsWith("https://");
    }
}
