/*
 * Downloads an RSS document, following up to five redirects, parses it with DOM, and turns it into
 * an RSSFeed and a list of RSSItem objects. getRSSFeed and getRSSFeedItems share the last Document
 * and its url in instance fields without synchronization, so calling both with the same url
 * downloads the feed once. getValue is public and returns "" rather than null; RSSItem relies on
 * this when it calls isEmpty and startsWith on the values.
 */
package com.dorvanix.unicornradio.assets;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an RSS 2.0 feed with org.w3c.dom. Call from a background thread: the feed is downloaded
 * by getRSSFeed and reused by getRSSFeedItems for the same url.
 */
public class RSSParser {

    /**
     * Captures the src of an img tag in single or double quotes, in any case: <IMG class="a"
     * src='x.jpg'> gives x.jpg.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private String documentUrl;
    /**
     * The last parsed feed and its url, set by both public methods.
     */
    private Document document;

    /**
     * Downloads the feed.
     * @param url RSS url
     * @return the channel, with its image and no items yet
     */
    public RSSFeed getRSSFeed(String url) throws Exception {
        // If loadDocument throws, neither field is assigned, so both keep the earlier feed.
        document = loadDocument(url);
        documentUrl = url;
        Element channel = getChannel();
        String image = "";
        // Only direct children of channel count, so an image element inside an item is not taken
        // as the feed image.
        Element imageElement = childElement(channel, "image");
        if (imageElement != null) {
            image = getValue(imageElement, "url");
        }
        if (image.isEmpty()) {
            // Matched by the literal name "itunes:image", so a feed using another prefix for that
            // namespace leaves image as "".
            Element itunesImage = childElement(channel, "itunes:image");
            if (itunesImage != null) {
                image = itunesImage.getAttribute("href");
            }
        }
        return new RSSFeed(image);
    }

    /**
     * @param url RSS url (downloaded again unless it is the one getRSSFeed just read)
     * @return the feed's items
     */
    public List<RSSItem> getRSSFeedItems(String url) throws Exception {
        // The cached document is reused only for an identical url string; any other url, or no
        // earlier call, downloads again.
        if (document == null || !url.equals(documentUrl)) {
            document = loadDocument(url);
            documentUrl = url;
        }
        List<RSSItem> items = new ArrayList<>();
        // Searches every descendant of channel in document order.
        NodeList nodes = getChannel().getElementsByTagName("item");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element item = (Element) nodes.item(i);
            // The raw description is read once and used twice: converted to text for the item, and
            // searched for an img as the last image fallback.
            String description = getValue(item, "description");
            items.add(new RSSItem(getValue(item, "title"),
                    getValue(item, "link"),
                    htmlToText(description),
                    getValue(item, "pubDate"),
                    getValue(item, "guid"),
                    getItemImage(item, description)));
        }
        return items;
    }

    /**
     * @param item element to search in
     * @param tag  tag name of a descendant element
     * @return the text of the first descendant with that tag, "" if there is none
     */
    public String getValue(Element item, String tag) {
        if (item == null) {
            return "";
        }
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        // getTextContent joins all text below the element, so a CDATA description keeps its HTML
        // markup as plain text.
        String text = nodes.item(0).getTextContent();
        return text == null ? "" : text.trim();
    }

    private Element getChannel() throws Exception {
        Element channel = (Element) document.getElementsByTagName("channel").item(0);
        if (channel == null) {
            // Thrown for any document without a channel element, e.g. an Atom feed.
            throw new Exception("Not an RSS feed: " + documentUrl);
        }
        return channel;
    }

    private static Document loadDocument(String url) throws Exception {
        HttpURLConnection connection = null;
        // At most five hops: a 3xx with a Location header moves to the next url, and any other
        // response ends the loop and is parsed.
        for (int redirects = 0; redirects < 5; redirects++) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            int status = connection.getResponseCode();
            // 301 / 100 == 3; a 200, or a 304 without Location, leaves the loop with that
            // connection still open for reading.
            if (status / 100 != 3 || connection.getHeaderField("Location") == null) {
                break;
            }
            // HttpURLConnection does not follow http <-> https redirects by itself
            url = new URL(new URL(url), connection.getHeaderField("Location")).toString();
            // Location was resolved against the current url, so a relative "/feed" stays on the
            // same host; the old connection is closed before the next hop.
            connection.disconnect();
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // a feed's entities are its own: none is read from elsewhere, and expansion stays within the parser's limits
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            } catch (Exception e) {
                // parser without this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputStream inputStream = connection.getInputStream();
            try {
                return builder.parse(inputStream);
            } finally {
                // The stream is closed even when parsing throws, then the outer finally
                // disconnects.
                inputStream.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The item's picture: an image enclosure, media:content/media:thumbnail, itunes:image,
     * or the first &lt;img&gt; of its description or content:encoded.
     */
    private String getItemImage(Element item, String description) {
        NodeList enclosures = item.getElementsByTagName("enclosure");
        for (int i = 0; i < enclosures.getLength(); i++) {
            Element enclosure = (Element) enclosures.item(i);
            // Only enclosures whose type starts with "image" count, so a podcast's audio enclosure
            // is skipped.
            if (enclosure.getAttribute("type").startsWith("image")) {
                return enclosure.getAttribute("url");
            }
        }
        for (String tag : new String[]{"media:content", "media:thumbnail"}) {
            NodeList media = item.getElementsByTagName(tag);
            for (int i = 0; i < media.getLength(); i++) {
                Element element = (Element) media.item(i);
                String type = element.getAttribute("type");
                String medium = element.getAttribute("medium");
                // media:thumbnail is always taken; media:content only when it is typed as an image
                // or has no type or medium, so video content is skipped.
                if (tag.equals("media:thumbnail") || type.startsWith("image") || medium.equals("image")
                        || (type.isEmpty() && medium.isEmpty())) {
                    // An element with an empty url is passed over and the search continues.
                    if (!element.getAttribute("url").isEmpty()) {
                        return element.getAttribute("url");
                    }
                }
            }
        }
        NodeList itunesImage = item.getElementsByTagName("itunes:image");
        if (itunesImage.getLength() > 0) {
            return ((Element) itunesImage.item(0)).getAttribute("href");
        }
        // description is still raw HTML here, before htmlToText, so its img tags are still
        // present; a missing content:encoded adds "".
        Matcher matcher = IMG_SRC.matcher(description + getValue(item, "content:encoded"));
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    private static Element childElement(Element parent, String tag) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // getNodeName returns the qualified name, so the tag passed in must include its
            // prefix.
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(tag)) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String htmlToText(String html) {
        // Tags become spaces so words on either side stay apart. Entities are decoded with &amp;
        // last, so "&amp;lt;" gives "&lt;", not "<". Runs of whitespace collapse to one space.
        return html.replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&")
                .replaceAll("\\s+", " ").trim();
    }
}
