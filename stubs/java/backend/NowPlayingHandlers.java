// Stand-in for the station servers' now-playing and history pages (Shoutcast v1/v2, Icecast, RSAS, radio.co,
// SAM Cloud, RadioKing, Live365, Radiojar) and for last.fm and the iTunes search, as the app reads them.
// The song on air is computed from the clock and stubs/backend/now-playing.json (one song every
// "seconds_per_song", -Dbackend.secondsPerSong overrides it), so it changes; the history is the songs before it.
// last.fm and iTunes answer from the "artists" of the same file: an artist they do not know gets their empty answer.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class NowPlayingHandlers {

    /** last.fm's placeholder star picture (its name holds AppConfiguration.LastFMStarIconURLPart). */
    static final String STAR = "https://img.stationhost.example/lastfm/2a96cbd8b46e442fc41c2b86b821562f.png";

    private NowPlayingHandlers() {
    }

    static void register() {
        BackendServer.route(NowPlayingHandlers::station, "7.html", "currentsong", "played.html", "metadata-history");
        try {
            JSONArray stations = new JSONArray(read("serverview.json"));
            for (int i = 0; i < stations.length(); i++) {
                BackendServer.route(NowPlayingHandlers::station, URI.create(stations.getJSONObject(i).getString("server_link")).getHost());
            }
        } catch (Exception e) {
            throw new IllegalStateException("serverview.json", e);
        }
        BackendServer.route(NowPlayingHandlers::radioCo, "public.radio.co");
        BackendServer.route(NowPlayingHandlers::samCloud, "samweb.spacialaudio.com", "listen.samcloud.com");
        BackendServer.route(NowPlayingHandlers::radioKing, "www.radioking.com");
        BackendServer.route(NowPlayingHandlers::live365, "api.live365.com");
        BackendServer.route(NowPlayingHandlers::radiojar, "www.radiojar.com");
        BackendServer.route(NowPlayingHandlers::lastFm, "ws.audioscrobbler.com");
        BackendServer.route(NowPlayingHandlers::iTunes, "itunes.apple.com");
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(System.getProperty("backend.data", "stubs/backend"), name).toPath()), "UTF-8");
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(read("now-playing.json"));
    }

    /** The songs on air, newest first: the current one, then up to count-1 before it. */
    static List<JSONObject> played(int count) throws Exception {
        JSONObject data = data();
        JSONArray songs = data.getJSONArray("songs");
        long seconds = Long.getLong("backend.secondsPerSong", data.getLong("seconds_per_song"));
        long slot = System.currentTimeMillis() / 1000 / seconds;
        List<JSONObject> played = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject song = new JSONObject(songs.getJSONObject((int) Math.floorMod(slot - i, (long) songs.length())).toString());
            played.add(song.put("started", (slot - i) * seconds));
        }
        return played;
    }

    /** "Artist - Title" of the song on air (0) or of one played before it (1, 2, ...). */
    public static String onAir(int before) throws Exception {
        return full(played(before + 1).get(before));
    }

    private static String full(JSONObject song) throws Exception {
        return song.getString("artist") + " - " + song.getString("title");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }

    private static String time(JSONObject song) throws Exception {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(song.getLong("started") * 1000));
    }

    // ---------------------------------------------------------------- station servers

    private static BackendServer.Response station(BackendServer.Request request) throws Exception {
        String path = request.path;
        if (path.endsWith("/7.html")) {
            // The six numbers before the song are fixed here. On a real Shoutcast v1 server they
            // are current listeners, stream status, peak listeners, maximum listeners, unique
            // listeners and bitrate, and they change.
            return new BackendServer.Response(200, "text/html", "<html><head><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
                    + "3,1,12,500,3,128," + html(full(played(1).get(0))) + "</body></html>");
        }
        if (path.endsWith("/currentsong")) {
            return BackendServer.Response.text(full(played(1).get(0)));
        }
        if (path.endsWith("/played.html")) {
            StringBuilder page = new StringBuilder("<html><body><table><tr><td><b>Played @</b></td><td><b>Song Title</b></td></tr>");
            boolean v2 = request.param("sid") != null;
            for (JSONObject song : played(10)) {
                page.append("<tr><td").append(v2 ? " style=\"padding: 0 1em;\"" : "").append('>').append(time(song)).append("</td><td")
                        .append(v2 ? " style=\"padding: 0 1em;\"" : "").append('>').append(html(full(song)))
                        .append(v2 ? "</td></tr>" : "<td></tr>");
            }
            return new BackendServer.Response(200, "text/html", page.append("</table></body></html>").toString());
        }
        if (path.endsWith(".xspf")) {
            JSONObject song = played(1).get(0);
            return new BackendServer.Response(200, "application/xspf+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<playlist xmlns=\"http://xspf.org/ns/0/\" version=\"1\"><title/><creator/><trackList><track>"
                    + "<location>" + html(request.scheme + "://" + request.host + path.replace(".xspf", "")) + "</location>"
                    + "<creator>" + html(song.getString("artist")) + "</creator><title>" + html(song.getString("title")) + "</title>"
                    + "</track></trackList></playlist>");
        }
        if (path.endsWith("/metadata-history")) {
            JSONArray history = new JSONArray();
            for (JSONObject song : played(10)) {
                history.put(new JSONObject().put("timestamp", song.getLong("started")).put("metadata", full(song)));
            }
            return BackendServer.Response.json(history.toString());
        }
        return BackendServer.Response.status(404);
    }

    /** radio.co: /stations/{id}/status */
    private static BackendServer.Response radioCo(BackendServer.Request request) throws Exception {
        if (!request.path.matches("/stations/[^/]+/status/?")) {
            return BackendServer.Response.status(404);
        }
        List<JSONObject> played = played(10);
        JSONArray history = new JSONArray();
        for (JSONObject song : played) {
            history.put(new JSONObject().put("title", full(song)));
        }
        return BackendServer.Response.json(new JSONObject().put("status", "online")
                .put("current_track", new JSONObject().put("title", full(played.get(0))))
                .put("history", history).toString());
    }

    /** SAM Cloud: /webapi/station/{id}/history?top=&format=json[&callback=cb] */
    private static BackendServer.Response samCloud(BackendServer.Request request) throws Exception {
        if (!request.path.endsWith("/history")) {
            return BackendServer.Response.status(404);
        }
        String top = request.param("top");
        JSONArray history = new JSONArray();
        for (JSONObject song : played(Math.min(10, top == null ? 10 : Integer.parseInt(top)))) {
            history.put(new JSONObject().put("Artist", song.getString("artist")).put("Title", song.getString("title"))
                    .put("Album", song.getString("album")));
        }
        String callback = request.param("callback");
        return new BackendServer.Response(200, "application/javascript",
                callback == null ? history.toString() : callback + "(" + history + ");");
    }

    /** RadioKing: /widgets/api/v1/radio/{id}/track/current and /track/history */
    private static BackendServer.Response radioKing(BackendServer.Request request) throws Exception {
        if (request.path.endsWith("/track/current")) {
            return BackendServer.Response.json(track(played(1).get(0)).toString());
        }
        if (request.path.endsWith("/track/history")) {
            JSONArray history = new JSONArray();
            for (JSONObject song : played(10)) {
                history.put(track(song));
            }
            return BackendServer.Response.json(history.toString());
        }
        return BackendServer.Response.status(404);
    }

    private static JSONObject track(JSONObject song) throws Exception {
        return new JSONObject().put("artist", song.getString("artist")).put("title", song.getString("title")).put("album", song.getString("album"));
    }

    /** Live365: /station/{id} */
    private static BackendServer.Response live365(BackendServer.Request request) throws Exception {
        List<JSONObject> played = played(10);
        JSONArray last = new JSONArray();
        for (JSONObject song : played.subList(1, played.size())) {
            last.put(track(song));
        }
        return BackendServer.Response.json(new JSONObject().put("current-track", track(played.get(0))).put("last-played", last).toString());
    }

    /** Radiojar: /api/stations/{id}/now_playing/ */
    private static BackendServer.Response radiojar(BackendServer.Request request) throws Exception {
        if (!request.path.endsWith("/now_playing/")) {
            return BackendServer.Response.status(404);
        }
        return BackendServer.Response.json(track(played(1).get(0)).toString());
    }

    // ---------------------------------------------------------------- last.fm and iTunes

    private static JSONObject artist(String name) throws Exception {
        JSONArray artists = data().getJSONArray("artists");
        for (int i = 0; name != null && i < artists.length(); i++) {
            if (artists.getJSONObject(i).getString("name").equalsIgnoreCase(name.trim())) {
                return artists.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray images(String url) throws Exception {
        JSONArray images = new JSONArray();
        for (String size : new String[]{"small", "medium", "large", "extralarge", "mega"}) {
            images.put(new JSONObject().put("#text", url.isEmpty() ? "" : url.replace(".png", "-" + size + ".png")).put("size", size));
        }
        return images;
    }

    private static BackendServer.Response lastFmError(String message) throws Exception {
        return BackendServer.Response.json(new JSONObject().put("error", 6).put("message", message).put("links", new JSONArray()).toString());
    }

    /** ws.audioscrobbler.com/2.0/?method=artist.getinfo|track.getInfo&artist=[&track=]&api_key=&format=json */
    private static BackendServer.Response lastFm(BackendServer.Request request) throws Exception {
        // The api_key parameter is never checked, while real last.fm answers an invalid key with
        // error 10.
        String method = String.valueOf(request.param("method")).toLowerCase(Locale.US);
        JSONObject artist = artist(request.param("artist"));
        if (method.equals("artist.getinfo")) {
            if (artist == null || artist.isNull("lastfm_image")) {
                return lastFmError("The artist you supplied could not be found");
            }
            String image = artist.getString("lastfm_image");
            // Only name, url and image are returned, without the bio, stats, similar artists and
            // tags of the real artist.getinfo answer.
            return BackendServer.Response.json(new JSONObject().put("artist", new JSONObject()
                    .put("name", artist.getString("name")).put("url", "https://www.last.fm/music/" + artist.getString("name").replace(' ', '+'))
                    .put("image", images(image.isEmpty() ? STAR : image))).toString());
        }
        if (method.equals("track.getinfo")) {
            JSONArray songs = data().getJSONArray("songs");
            for (int i = 0; i < songs.length(); i++) {
                JSONObject song = songs.getJSONObject(i);
                if (song.getString("artist").equalsIgnoreCase(String.valueOf(request.param("artist")).trim())
                        && song.getString("title").equalsIgnoreCase(String.valueOf(request.param("track")).trim())) {
                    JSONObject track = new JSONObject().put("name", song.getString("title"))
                            .put("artist", new JSONObject().put("name", song.getString("artist")));
                    if (!song.getString("album_image").isEmpty()) {
                        track.put("album", new JSONObject().put("title", song.getString("album")).put("image", images(song.getString("album_image"))));
                    }
                    return BackendServer.Response.json(new JSONObject().put("track", track).toString());
                }
            }
            return lastFmError("Track not found");
        }
        return BackendServer.Response.json(new JSONObject().put("error", 3).put("message", "Invalid Method").toString());
    }

    /** itunes.apple.com/search?term={artist}&media=music&entity=album&limit= */
    private static BackendServer.Response iTunes(BackendServer.Request request) throws Exception {
        // Only term is read. media, entity and limit are ignored, and a known artist yields at
        // most one album, while the real search returns up to limit results.
        JSONObject artist = artist(request.param("term"));
        JSONArray results = new JSONArray();
        if (artist != null && !artist.getString("itunes_artwork").isEmpty()) {
            String artwork = artist.getString("itunes_artwork");
            results.put(new JSONObject().put("wrapperType", "collection").put("artistName", artist.getString("name"))
                    .put("artworkUrl60", artwork.replace("-100.png", "-60.png")).put("artworkUrl100", artwork));
        }
        return BackendServer.Response.json(new JSONObject().put("resultCount", results.length()).put("results", results).toString());
    }
}
