// Backend stand-in (see BackendServer) for the video and media modules: the YouTube Data API search
// (www.googleapis.com/youtube/v3/search, by channelId, paged by pageToken, from youtube-channels.json),
// SoundCloud's track API (api.soundcloud.com/tracks/<id>, from soundcloud-tracks.json), and the
// station's seasons.php / episodes.php (from vod.json) and process_episode.php (counts episode views).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaHandlers {

    private static final List<Map<String, String>> EPISODE_POSTS = new CopyOnWriteArrayList<>();
    private static final Map<String, Integer> EPISODE_VIEWS = new ConcurrentHashMap<>();

    private MediaHandlers() {
    }

    static void register() {
        BackendServer.route(MediaHandlers::youtubeSearch, "www.googleapis.com/youtube/v3/search");
        BackendServer.route(MediaHandlers::soundCloudTrack, "api.soundcloud.com");
        BackendServer.route(MediaHandlers::seasons, "seasons.php");
        BackendServer.route(MediaHandlers::episodes, "episodes.php");
        BackendServer.route(MediaHandlers::processEpisode, "process_episode.php");
    }

    /** The process_episode.php posts received, oldest first. */
    public static List<Map<String, String>> episodePosts() {
        return new ArrayList<>(EPISODE_POSTS);
    }

    /** How many times an episode was played. */
    public static int episodeViews(String episodeId) {
        Integer views = EPISODE_VIEWS.get(episodeId);
        return views == null ? 0 : views;
    }

    /** search?part=snippet&channelId=&maxResults=&key=[&pageToken=]: the channel's videos, newest first, one page. */
    private static BackendServer.Response youtubeSearch(BackendServer.Request request) throws Exception {
        // Only a missing or empty key is refused here; any other key passes, whereas the real
        // YouTube API also rejects keys it does not recognise.
        if (request.param("key") == null || request.param("key").isEmpty()) {
            return new BackendServer.Response(403, "application/json; charset=utf-8",
                    "{\"error\":{\"code\":403,\"message\":\"The request is missing a valid API key.\"}}");
        }
        JSONObject channel = data("youtube-channels.json").optJSONObject(String.valueOf(request.param("channelId")));
        // the channel itself comes first in its results, as in the real search
        JSONArray all = new JSONArray();
        if (channel != null) {
            all.put(new JSONObject().put("id", new JSONObject().put("kind", "youtube#channel").put("channelId", request.param("channelId")))
                    .put("snippet", snippet(channel.getString("title"), "", "https://i.ytimg.com/vi/channel/mqdefault.jpg")));
            JSONArray videos = channel.getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) {
                JSONArray video = videos.getJSONArray(i);
                all.put(new JSONObject().put("id", new JSONObject().put("kind", "youtube#video").put("videoId", video.getString(0)))
                        .put("snippet", snippet(video.getString(1), video.getString(2),
                                "https://i.ytimg.com/vi/" + video.getString(0) + "/mqdefault.jpg")));
            }
        }
        // No upper bound is applied to maxResults, and a pageToken that is not PAGE followed by a
        // number makes parsing throw. The real API accepts only 0 to 50 results and answers a bad
        // token with an error.
        int max = request.param("maxResults") == null ? 5 : Integer.parseInt(request.param("maxResults"));
        String token = request.param("pageToken");
        int start = token == null || token.isEmpty() ? 0 : Integer.parseInt(token.substring("PAGE".length()));
        JSONArray items = new JSONArray();
        for (int i = start; i < Math.min(all.length(), start + max); i++) {
            items.put(all.get(i));
        }
        JSONObject answer = new JSONObject().put("kind", "youtube#searchListResponse")
                .put("pageInfo", new JSONObject().put("totalResults", all.length()).put("resultsPerPage", max))
                .put("items", items);
        if (start + max < all.length()) {
            answer.put("nextPageToken", "PAGE" + (start + max));
        }
        return BackendServer.Response.json(answer.toString());
    }

    private static JSONObject snippet(String title, String description, String thumbnail) throws Exception {
        return new JSONObject().put("title", title).put("description", description)
                .put("thumbnails", new JSONObject().put("medium", new JSONObject().put("url", thumbnail)));
    }

    /** /tracks/<id>: the track's artwork and user, or 404. */
    private static BackendServer.Response soundCloudTrack(BackendServer.Request request) throws Exception {
        // No client_id or other credential is checked, although the real SoundCloud API refuses
        // requests without one.
        JSONObject track = request.path.startsWith("/tracks/") ? data("soundcloud-tracks.json").optJSONObject(request.lastSegment()) : null;
        return track == null ? BackendServer.Response.status(404) : BackendServer.Response.json(track.toString());
    }

    /** seasons.php?program_id=: the program's seasons. */
    private static BackendServer.Response seasons(BackendServer.Request request) throws Exception {
        JSONArray seasons = data("vod.json").getJSONObject("seasons").optJSONArray(String.valueOf(request.param("program_id")));
        return BackendServer.Response.json(seasons == null ? "[]" : seasons.toString());
    }

    /** episodes.php?season_id=[&episode_id=]: the season's episodes, without the given one ("more episodes"). */
    private static BackendServer.Response episodes(BackendServer.Request request) throws Exception {
        JSONArray episodes = data("vod.json").getJSONObject("episodes").optJSONArray(String.valueOf(request.param("season_id")));
        JSONArray answer = new JSONArray();
        for (int i = 0; episodes != null && i < episodes.length(); i++) {
            if (!episodes.getJSONObject(i).getString("episode_id").equals(request.param("episode_id"))) {
                answer.put(episodes.getJSONObject(i));
            }
        }
        return BackendServer.Response.json(answer.toString());
    }

    /** POST episode_id, user_id: one more view of the episode. */
    private static BackendServer.Response processEpisode(BackendServer.Request request) {
        String id = request.param("episode_id");
        if (id == null || id.isEmpty()) {
            return BackendServer.Response.text("FAILED");
        }
        EPISODE_POSTS.add(request.params);
        EPISODE_VIEWS.merge(id, 1, Integer::sum);
        return BackendServer.Response.text("SUCCESS");
    }

    private static JSONObject data(String name) throws IOException {
        File file = new File(System.getProperty("backend.data", "stubs/backend"), name);
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
