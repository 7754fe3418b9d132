package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Now playing: reads the current song and the last songs from the station servers and finds the
 * artist artwork. The artwork lookup (thumbnail list, SQLite cache, server JSON, last.fm, iTunes)
 * is FetchArtistJSON's getArtistJson; the page download is FetchArtistJSON.getArtistJsonFromUrl.
 */
public class Artist extends FetchArtistJSON {

    // preference file is Artist.class.getSimpleName(), read back by FetchArtistJSON.getPreference()
    private static final String ArtistThumbKey = "ArtistThumbKey";
    private static final String CurrentSongKey = "CurrentSongKey";
    // how many songs the recent songs list shows
    private static final int LastSongsCount = 10;

    // thumbnail that replaces the last.fm images for username 454 (read by FetchArtistJSON)
    public static String thumbURLUser454;

    public enum ShoutCastType {v1, v2}

    public Artist() {
        super();
    }

    /**
     * Saves the artist-thumbnail.json list (sorted by "artist") in the preferences.
     * @param json artist thumbnail JSON array
     */
    public static void saveInPrefrecenc(String json) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(Artist.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(ArtistThumbKey, json);
        editor.commit();
    }

    /**
     * Saves the now playing JSON (song or schedule entry) in the preferences.
     * @param json now playing JSON
     */
    public static void saveCurrentSongInPrefernce(String json) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(Artist.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(CurrentSongKey, json);
        editor.commit();
    }

    /**
     * Splits "Artist - Title" at the first " - ".
     * @param fullSongTitle full stream title
     * @return {artist, title}; {"", fullSongTitle} when there is no separator
     */
    public static String[] splitFullSongTitle(String fullSongTitle) {
        if (fullSongTitle == null) {
            return new String[]{"", ""};
        }
        String title = fullSongTitle.trim();
        int index = title.indexOf(" - ");
        if (index < 0) {
            return new String[]{"", title};
        }
        return new String[]{title.substring(0, index).trim(), title.substring(index + 3).trim()};
    }

    // ---------------------------------------------------------------------------------------
    // Current song. Each returns "Artist - Title", or "" when the server gives nothing.
    // ---------------------------------------------------------------------------------------

    /**
     * Radiojar: the station id is the last part of the stream link, the now playing JSON is
     * {"artist":..,"title":..}.
     */
    public static String getCurrentSongRadioJAR(String serverLink, String encoding) {
        String stationId = serverLink.replaceAll("/+$", "");
        stationId = stationId.substring(stationId.lastIndexOf('/') + 1);
        String url = "https://www.radiojar.com/api/stations/" + stationId + "/now_playing/";
        return songFromItem(parseJson(getArtistJsonFromUrl(url, encoding)));
    }

    /**
     * Live365 station JSON: {"current-track":{"artist":..,"title":..},"last-played":[..]}.
     */
    public static String getCurrentLive365Song(String url, String encoding) {
        Object json = parseJson(getArtistJsonFromUrl(url, encoding));
        if (json instanceof JSONObject) {
            return songFromItem(((JSONObject) json).opt("current-track"));
        }
        return "";
    }

    /**
     * Shoutcast v1 /7.html: "listeners,status,peak,max,unique,bitrate,Artist - Title".
     */
    public static String getCurrentSongShoutcast1(String url, String encoding) {
        String body = getArtistJsonFromUrl(url, encoding);
        if (body == null) {
            return "";
        }
        String[] fields = stripHtml(body).split(",", 7);
        if (fields.length < 7) {
            return "";
        }
        return fields[6].trim();
    }

    /**
     * Shoutcast v2 /currentsong?sid=: the title as plain text.
     */
    public static String getCurrentSongShoutcast2(String url, String encoding) {
        String body = getArtistJsonFromUrl(url, encoding);
        if (body == null) {
            return "";
        }
        return stripHtml(body);
    }

    /**
     * Icecast {mount}.xspf: the first track's creator and title (the title alone when the
     * stream sends one "Artist - Title" string).
     */
    public static String getCurrentSongIcecast(String url, String encoding) {
        String body = getArtistJsonFromUrl(url, encoding);
        if (body == null) {
            return "";
        }
        try {
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(body));
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputSource);
            Element track = (Element) doc.getElementsByTagName("track").item(0);
            if (track == null) {
                return "";
            }
            RSSParser parser = new RSSParser();
            return joinArtistTitle(parser.getValue(track, "creator"), parser.getValue(track, "title"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * RSAS /{mount}/metadata-history: the newest entry of the history.
     */
    public static String getCurrentSongRSASServer(String url, String encoding) {
        ArrayList<String> songs = new Artist().getTenLastSongRSASServer(getArtistJsonFromUrl(url, encoding));
        if (songs == null) {
            return "";
        }
        return songs.get(0);
    }

    /**
     * radio.co status JSON: {"current_track":{"title":"Artist - Title"},"history":[..]}.
     */
    public static String getCurrentRadioCo(String url, String encoding) {
        Object json = parseJson(getArtistJsonFromUrl(url, encoding));
        if (json instanceof JSONObject) {
            return songFromItem(((JSONObject) json).opt("current_track"));
        }
        return "";
    }

    /**
     * SAM Cloud history (JSON or JSONP, newest first): the first entry.
     */
    public static String getCurrentSamCloud(String url, String encoding) {
        ArrayList<String> songs = new Artist().getTenLastSongSamCloud(getArtistJsonFromUrl(url, encoding));
        if (songs == null) {
            return "";
        }
        return songs.get(0);
    }

    /**
     * RadioKing current track JSON: {"artist":..,"title":..}.
     */
    public static String getCurrentRadioKingSong(String url, String encoding) {
        return songFromItem(parseJson(getArtistJsonFromUrl(url, encoding)));
    }

    // ---------------------------------------------------------------------------------------
    // Last songs. Each returns up to ten "Artist - Title", newest first, or null when the page
    // holds none.
    // ---------------------------------------------------------------------------------------

    /**
     * SAM Cloud history: [{"Artist":..,"Title":..},..], possibly wrapped as cb([..]).
     */
    public ArrayList<String> getTenLastSongSamCloud(String json) {
        return songsFromArray(findArray(parseJson(json)));
    }

    /**
     * Shoutcast played.html: both versions list the rows as &lt;td&gt;hh:mm:ss&lt;/td&gt;&lt;td&gt;title,
     * v1 without closing the current song's title cell, v2 with styled cells.
     */
    public ArrayList<String> getTenLastSongFromShoutCastWith(String html, ShoutCastType type) {
        if (html == null) {
            return null;
        }
        ArrayList<String> songs = new ArrayList<>();
        Pattern row = Pattern.compile("<td[^>]*>\\s*\\d{1,2}:\\d{2}(?::\\d{2})?\\s*</td>\\s*<td[^>]*>([^<]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = row.matcher(html);
        while (matcher.find() && songs.size() < LastSongsCount) {
            String song = unescapeHtml(matcher.group(1)).trim();
            if (!song.isEmpty()) {
                songs.add(song);
            }
        }
        return songs.isEmpty() ? null : songs;
    }

    /**
     * Live365 station JSON: the current track, then "last-played".
     */
    public ArrayList<String> getTenLastSongLive365Radio(String json) {
        Object parsed = parseJson(json);
        if (!(parsed instanceof JSONObject)) {
            return null;
        }
        JSONObject station = (JSONObject) parsed;
        JSONArray songs = new JSONArray();
        if (station.has("current-track")) {
            songs.put(station.opt("current-track"));
        }
        JSONArray lastPlayed = station.optJSONArray("last-played");
        for (int i = 0; lastPlayed != null && i < lastPlayed.length(); i++) {
            songs.put(lastPlayed.opt(i));
        }
        return songsFromArray(songs);
    }

    /**
     * RadioKing track history: [{"artist":..,"title":..},..] (or wrapped in an object).
     */
    public ArrayList<String> getTenLastSongRadioKing(String json) {
        return songsFromArray(findArray(parseJson(json)));
    }

    /**
     * RSAS metadata history: entries with "artist"/"title" or one "metadata"/"title" string;
     * sorted newest first when they carry a "timestamp" or "time".
     */
    public ArrayList<String> getTenLastSongRSASServer(String json) {
        JSONArray history = findArray(parseJson(json));
        if (history == null) {
            return null;
        }
        ArrayList<JSONObject> entries = new ArrayList<>();
        for (int i = 0; i < history.length(); i++) {
            Object item = history.opt(i);
            if (item instanceof JSONObject) {
                entries.add((JSONObject) item);
            }
        }
        if (entries.size() == history.length() && !entries.isEmpty() && !Double.isNaN(timeOf(entries.get(0)))) {
            Collections.sort(entries, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(timeOf(b), timeOf(a));
                }
            });
            history = new JSONArray(entries);
        }
        return songsFromArray(history);
    }

    // ---------------------------------------------------------------------------------------

    /**
     * @return the entry's "timestamp" or "time" as a number, NaN when it has none
     */
    private static double timeOf(JSONObject entry) {
        if (entry.has("timestamp")) {
            return entry.optDouble("timestamp");
        }
        return entry.optDouble("time");
    }

    /**
     * Parses a JSON (or JSONP "callback(...)") body.
     * @return JSONObject, JSONArray or null
     */
    private static Object parseJson(String body) {
        if (body == null) {
            return null;
        }
        int start = -1;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '{' || c == '[') {
                start = i;
                break;
            }
        }
        if (start < 0) {
            return null;
        }
        try {
            Object value = new JSONTokener(body.substring(start)).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return the JSON itself when it is an array, else the first array value of the object
     */
    private static JSONArray findArray(Object json) {
        if (json instanceof JSONArray) {
            return (JSONArray) json;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                Object value = object.opt(keys.next());
                if (value instanceof JSONArray) {
                    return (JSONArray) value;
                }
            }
        }
        return null;
    }

    private static ArrayList<String> songsFromArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<String> songs = new ArrayList<>();
        for (int i = 0; i < array.length() && songs.size() < LastSongsCount; i++) {
            String song = songFromItem(array.opt(i));
            if (!song.isEmpty()) {
                songs.add(song);
            }
        }
        return songs.isEmpty() ? null : songs;
    }

    /**
     * "Artist - Title" of one history entry: a string, or an object with artist and title keys
     * (any letter case), or a single "metadata"/"song"/"streamtitle" string.
     */
    private static String songFromItem(Object item) {
        if (item instanceof String) {
            return ((String) item).trim();
        }
        if (!(item instanceof JSONObject)) {
            return "";
        }
        JSONObject object = (JSONObject) item;
        String artist = "";
        String title = "";
        String single = "";
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if (!(value instanceof String)) {
                continue;
            }
            switch (key.toLowerCase()) {
                case "artist":
                    artist = (String) value;
                    break;
                case "title":
                    title = (String) value;
                    break;
                case "metadata":
                case "song":
                case "streamtitle":
                    single = (String) value;
                    break;
                default:
                    break;
            }
        }
        if (title.isEmpty()) {
            title = single;
        }
        return joinArtistTitle(artist, title);
    }

    private static String joinArtistTitle(String artist, String title) {
        artist = artist == null ? "" : artist.trim();
        title = title == null ? "" : title.trim();
        if (artist.isEmpty()) {
            return title;
        }
        if (title.isEmpty()) {
            return artist;
        }
        return artist + " - " + title;
    }

    private static String stripHtml(String html) {
        return unescapeHtml(html.replaceAll("(?s)<head>.*?</head>", "").replaceAll("<[^>]*>", "")).trim();
    }

    private static String unescapeHtml(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }
}
