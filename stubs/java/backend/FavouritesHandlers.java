// Stand-in for the backend's favourite-song and song-request forms (process_favourite_song.php,
// process_request.php): it records each liked song and each request and answers as the app expects.
package backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public final class FavouritesHandlers {

    private static final Pattern EMAIL = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    /** Liked songs ("user_id|artist - title") and recorded song requests, oldest first. */
    private static final List<String> FAVOURITES = new CopyOnWriteArrayList<>();
    private static final List<Map<String, String>> REQUESTS = new CopyOnWriteArrayList<>();

    private FavouritesHandlers() {
    }

    static void register() {
        BackendServer.route(FavouritesHandlers::favourite, "process_favourite_song.php");
        BackendServer.route(FavouritesHandlers::request, "process_request.php");
    }

    public static List<String> favourites() {
        return FAVOURITES;
    }

    public static List<Map<String, String>> requests() {
        return REQUESTS;
    }

    /** "SUCCESS" for a song liked the first time, "UPDATED" for one liked before; "error" without a song. */
    private static BackendServer.Response favourite(BackendServer.Request request) {
        String song = request.param("song_name"), artist = request.param("song_artist");
        if (isBlank(song) && isBlank(artist)) {
            return BackendServer.Response.text("error");
        }
        String key = request.param("user_id") + "|" + artist + " - " + song;
        if (FAVOURITES.contains(key)) {
            return BackendServer.Response.text("UPDATED");
        }
        FAVOURITES.add(key);
        return BackendServer.Response.text("SUCCESS");
    }

    /** "empty" when name, artist or title is missing, "emailInvalid" for a bad email, else records it: "SUCCESS". */
    private static BackendServer.Response request(BackendServer.Request request) {
        if (isBlank(request.param("name")) || isBlank(request.param("song_artist")) || isBlank(request.param("song_name"))) {
            return BackendServer.Response.text("empty");
        }
        String email = request.param("listener_email") == null ? "" : request.param("listener_email").trim();
        if (!email.isEmpty() && !EMAIL.matcher(email).matches()) {
            return BackendServer.Response.text("emailInvalid");
        }
        REQUESTS.add(request.params);
        return BackendServer.Response.text("SUCCESS");
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
