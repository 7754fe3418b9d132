// Stand-in for the backend's chat (chat.json, last_chat_time.json, next_chat_message.php, process_chat_user.php,
// process_chat.php) and the playlist's play count (process_tracks_view.php). Messages start as
// stubs/backend/chat.json (newest first), users as chat-users.json (a "banned" user gets BANNED); both live in
// System properties, so every class loader of the JVM (a second device) sees the same chat.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Serves the chat and play-count routes from one JSON array of messages, kept newest first, and
 * one array of users, both stored as System properties. Posting a message puts it at the front
 * with an id one past the newest message's id, and the paging routes walk that order.
 */
public final class ChatHandlers {

    private static final String MESSAGES = "backend.chat.messages", USERS = "backend.chat.users";
    /** Messages chat.json gives; older ones come from next_chat_message.php. */
    private static final int FEED = 10;

    private ChatHandlers() {
    }

    static void register() {
        BackendServer.route(request -> BackendServer.Response.json(page(Integer.MAX_VALUE, FEED).toString()), "chat.json");
        BackendServer.route(ChatHandlers::lastChatTime, "last_chat_time.json");
        BackendServer.route(request -> BackendServer.Response.json(page(Integer.parseInt(request.param("message_id")),
                Integer.parseInt(request.param("limit"))).toString()), "next_chat_message.php");
        BackendServer.route(ChatHandlers::chatUser, "process_chat_user.php");
        BackendServer.route(ChatHandlers::chatMessage, "process_chat.php");
        BackendServer.route(BackendServer::recordPost, "process_tracks_view.php");
    }

    private static BackendServer.Response lastChatTime(BackendServer.Request request) throws Exception {
        JSONArray messages = load(MESSAGES, "chat.json");
        String newest = messages.length() == 0 ? "" : messages.getJSONObject(0).getString("date_time");
        return BackendServer.Response.json(new JSONArray().put(new JSONObject().put("date_time", newest)).toString());
    }

    private static BackendServer.Response chatUser(BackendServer.Request request) throws Exception {
        BackendServer.recordPost(request);
        synchronized (System.getProperties()) {
            JSONArray users = load(USERS, "chat-users.json");
            if (user(users, request) == null) {
                JSONObject user = new JSONObject(request.params);
                users.put(user.put("banned", "0"));
                System.setProperty(USERS, users.toString());
            }
        }
        return BackendServer.Response.text("SUCCESS");
    }

    private static BackendServer.Response chatMessage(BackendServer.Request request) throws Exception {
        BackendServer.recordPost(request);
        synchronized (System.getProperties()) {
            JSONObject user = user(load(USERS, "chat-users.json"), request);
            if (user != null && "1".equals(user.optString("banned"))) {
                return BackendServer.Response.text("BANNED");
            }
            JSONArray messages = load(MESSAGES, "chat.json");
            int id = messages.length() == 0 ? 1 : Integer.parseInt(messages.getJSONObject(0).getString("message_id")) + 1;
            JSONArray updated = new JSONArray().put(new JSONObject().put("message_id", String.valueOf(id))
                    .put("name", request.param("name")).put("profile_img", request.param("profile_img"))
                    .put("message", request.param("message"))
                    .put("date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
            for (int i = 0; i < messages.length(); i++) {
                updated.put(messages.get(i));
            }
            System.setProperty(MESSAGES, updated.toString());
        }
        return BackendServer.Response.text("SUCCESS");
    }

    /** Up to limit messages older than message_id, newest first. */
    private static JSONArray page(int beforeId, int limit) throws Exception {
        JSONArray messages = load(MESSAGES, "chat.json"), page = new JSONArray();
        for (int i = 0; i < messages.length() && page.length() < limit; i++) {
            if (Integer.parseInt(messages.getJSONObject(i).getString("message_id")) < beforeId)
                page.put(messages.get(i));
        }
        return page;
    }

    private static JSONObject user(JSONArray users, BackendServer.Request request) throws Exception {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.optString("profile_id").equals(request.param("profile_id")))
                return user;
        }
        return null;
    }

    private static JSONArray load(String property, String file) throws Exception {
        String saved = System.getProperty(property);
        return new JSONArray(saved != null ? saved : new String(BackendServer.file(file).body, StandardCharsets.UTF_8));
    }
}
