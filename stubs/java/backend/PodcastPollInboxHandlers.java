// Stand-in for the backend's podcast, poll and inbox endpoints:
// process_podcasts.php counts the plays of an episode, process_polls.php counts a vote (answering "SUCCESS"
// for an answer of a poll in polls.json), polls-results.php computes every poll's results from polls.json and
// the counts (starting from polls-votes.json), process-inbox.php stores a listener's multipart message with its
// attachments (under target/backend/inbox) and keeps it for inbox().
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PodcastPollInboxHandlers {

    /** One message posted to process-inbox.php: its form fields and its files (field name -> stored file). */
    public static final class InboxMessage {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, File> files = new LinkedHashMap<>();
    }

    private static final Map<String, Integer> PODCAST_PLAYS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> VOTES = new ConcurrentHashMap<>();
    private static final List<InboxMessage> INBOX = new CopyOnWriteArrayList<>();

    private PodcastPollInboxHandlers() {
    }

    static void register() {
        BackendServer.route(PodcastPollInboxHandlers::podcastPlay, "process_podcasts.php");
        BackendServer.route(PodcastPollInboxHandlers::vote, "process_polls.php");
        BackendServer.route(PodcastPollInboxHandlers::pollResults, "polls-results.php");
        BackendServer.route(PodcastPollInboxHandlers::inboxMessage, "process-inbox.php");
    }

    /** How often an episode (song_id) was played. */
    public static int podcastPlays(String songId) {
        Integer plays = PODCAST_PLAYS.get(songId);
        return plays == null ? 0 : plays;
    }

    /** The votes an answer (option id) of a poll has. */
    public static synchronized int votes(String optionId) throws Exception {
        Integer votes = VOTES.get(optionId);
        if (votes == null) {
            JSONObject start = new JSONObject(data("polls-votes.json"));
            votes = start.has(optionId) ? start.getInt(optionId) : 0;
        }
        return votes;
    }

    /** The messages posted to the inbox, oldest first. */
    public static List<InboxMessage> inbox() {
        return Collections.unmodifiableList(new ArrayList<>(INBOX));
    }

    private static BackendServer.Response podcastPlay(BackendServer.Request request) {
        String songId = request.param("song_id");
        if (songId == null || songId.isEmpty()) {
            return BackendServer.Response.text("FAILED");
        }
        PODCAST_PLAYS.merge(songId, 1, Integer::sum);
        return BackendServer.Response.text("SUCCESS");
    }

    private static BackendServer.Response vote(BackendServer.Request request) throws Exception {
        String pollId = request.param("poll_id"), optionId = request.param("option_id");
        JSONObject poll = poll(pollId);
        if (poll == null || optionId == null) {
            return BackendServer.Response.text("FAILED");
        }
        for (int n = 1; poll.has("id" + n); n++) {
            if (optionId.equals(poll.getString("id" + n))) {
                synchronized (PodcastPollInboxHandlers.class) {
                    VOTES.put(optionId, votes(optionId) + 1);
                }
                return BackendServer.Response.text("SUCCESS");
            }
        }
        return BackendServer.Response.text("FAILED");
    }

    /** [{poll_id, poll_question, option_txt_N, option_result_N, option_id_N ...}] for every poll of polls.json. */
    private static BackendServer.Response pollResults(BackendServer.Request request) throws Exception {
        JSONArray polls = new JSONArray(data("polls.json")), results = new JSONArray();
        for (int i = 0; i < polls.length(); i++) {
            JSONObject poll = polls.getJSONObject(i);
            JSONObject result = new JSONObject()
                    .put("poll_id", poll.getString("poll_id"))
                    .put("poll_question", poll.getString("question"));
            for (int n = 1; poll.has("answer" + n); n++) {
                String optionId = poll.getString("id" + n);
                result.put("option_txt_" + n, poll.getString("answer" + n))
                        .put("option_result_" + n, String.valueOf(votes(optionId)))
                        .put("option_id_" + n, optionId);
            }
            results.put(result);
        }
        return BackendServer.Response.json(results.toString());
    }

    private static BackendServer.Response inboxMessage(BackendServer.Request request) throws Exception {
        String type = request.header("Content-Type");
        int mark = type == null ? -1 : type.indexOf("boundary=");
        if (mark < 0) {
            return BackendServer.Response.status(400);
        }
        InboxMessage message = new InboxMessage();
        File folder = new File(System.getProperty("backend.inbox", "target/backend/inbox"), String.valueOf(System.nanoTime()));
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(mark + 9).replace("\"", "").trim();
        int start = body.indexOf(delimiter);
        while (start >= 0) {
            int headerStart = start + delimiter.length();
            if (body.startsWith("--", headerStart)) {
                break;
            }
            int headerEnd = body.indexOf("\r\n\r\n", headerStart);
            int next = body.indexOf("\r\n" + delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = body.substring(headerStart, headerEnd);
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            byte[] content = body.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                folder.mkdirs();
                File file = new File(folder, new File(fileName).getName());
                Files.write(file.toPath(), content);
                message.files.put(name, file);
            } else if (name != null) {
                message.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
        if (message.fields.isEmpty()) {
            return BackendServer.Response.status(400);
        }
        INBOX.add(message);
        return BackendServer.Response.text("SUCCESS");
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf("; " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static JSONObject poll(String pollId) throws Exception {
        JSONArray polls = new JSONArray(data("polls.json"));
        for (int i = 0; i < polls.length(); i++) {
            if (polls.getJSONObject(i).getString("poll_id").equals(pollId)) {
                return polls.getJSONObject(i);
            }
        }
        return null;
    }

    private static String data(String name) throws Exception {
        File file = new File(System.getProperty("backend.data", "stubs/backend"), name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
