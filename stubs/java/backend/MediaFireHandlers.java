// Stand-in for the MediaFire API 1.3 (www.mediafire.com/api/1.3/..., response_format=json), as MediaFireFramgment
// calls it: user/get_session_token.php checks the account and its SHA1 signature (email + password +
// application_id + api key) and opens a session (session_token, secret_key, time); folder/get_content.php
// (folders, or with content_type=files the files, filter=audio keeping the audio ones) and
// user/renew_session_token.php check the call's signature, md5((secret_key % 256) + time + the URI from "/api/"
// without "&signature="), and refuse a wrong one with 403 and result "Error"; after each accepted call the
// session's secret key becomes secret_key * 16807 % 2147483647. Account and folders come from mediafire.json.
package backend;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers the MediaFire API routes the app calls, using the account and folders read from
 * mediafire.json on each request. Each session token keeps its own secret key, which moves on
 * after every accepted signed call.
 */
public final class MediaFireHandlers {

    /** session token -> its current secret key and time. */
    private static final Map<String, long[]> SECRETS = new ConcurrentHashMap<>();
    private static final Map<String, String> TIMES = new ConcurrentHashMap<>();
    private static final AtomicInteger SESSIONS = new AtomicInteger();

    private MediaFireHandlers() {
    }

    static void register() {
        BackendServer.route(MediaFireHandlers::api, "www.mediafire.com");
    }

    private static BackendServer.Response api(BackendServer.Request request) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(
                new File(System.getProperty("backend.data", "stubs/backend"), "mediafire.json").toPath()), StandardCharsets.UTF_8));
        switch (request.path) {
            case "/api/1.3/user/get_session_token.php":
                return sessionToken(request, data);
            case "/api/1.3/folder/get_content.php":
            case "/api/1.3/user/renew_session_token.php":
                String action = request.path.substring("/api/1.3/".length(), request.path.length() - 4);
                String error = checkSignature(request);
                if (error != null)
                    return error(action, error);
                JSONObject response = new JSONObject().put("action", action).put("result", "Success")
                        .put("current_api_version", "1.3");
                if (action.equals("user/renew_session_token"))
                    return answer(response.put("session_token", request.param("session_token")));
                return answer(response.put("folder_content", content(request, data)).put("new_key", "yes"));
            default:
                return BackendServer.Response.status(404);
        }
    }

    private static BackendServer.Response sessionToken(BackendServer.Request request, JSONObject data) throws Exception {
        JSONObject account = data.getJSONObject("account");
        String expected = DigestUtils.sha1Hex(account.getString("email") + account.getString("password")
                + account.getString("application_id") + account.getString("api_key"));
        if (!account.getString("email").equals(request.param("email"))
                || !account.getString("password").equals(request.param("password"))
                || !account.getString("application_id").equals(request.param("application_id")))
            return error("user/get_session_token", "The Credentials you entered are invalid");
        if (!expected.equals(request.param("signature")))
            return error("user/get_session_token", "The signature you specified is invalid");
        String token = DigestUtils.sha1Hex("session" + SESSIONS.incrementAndGet() + System.nanoTime())
                + DigestUtils.sha1Hex(String.valueOf(System.nanoTime()));
        // Each new session starts from the same fixed secret key and time taken from
        // mediafire.json, whereas MediaFire issues a fresh secret key and time with each session
        // token.
        SECRETS.put(token, new long[]{Long.parseLong(data.getString("secret_key"))});
        TIMES.put(token, data.getString("time"));
        return answer(new JSONObject().put("action", "user/get_session_token").put("session_token", token)
                .put("secret_key", data.getString("secret_key")).put("time", data.getString("time"))
                .put("result", "Success").put("current_api_version", "1.3"));
    }

    /** null when the call is signed with the session's current secret key (which then moves on), else the error. */
    private static String checkSignature(BackendServer.Request request) {
        String token = request.param("session_token");
        long[] secret = token == null ? null : SECRETS.get(token);
        if (secret == null)
            return "The supplied Session Token is expired or invalid";
        StringBuilder uri = new StringBuilder(request.path);
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            if (!param.getKey().equals("signature"))
                uri.append(uri.length() == request.path.length() ? '?' : '&').append(param.getKey()).append('=').append(param.getValue());
        }
        synchronized (secret) {
            String expected = DigestUtils.md5Hex((secret[0] % 256) + TIMES.get(token) + uri);
            if (!expected.equals(request.param("signature")))
                return "The signature you specified is invalid";
            secret[0] = secret[0] * 16807 % 2147483647;
        }
        return null;
    }

    private static JSONObject content(BackendServer.Request request, JSONObject data) throws Exception {
        String key = request.param("folder_key");
        JSONObject folder = data.getJSONObject("folders").optJSONObject(key == null ? "" : key);
        if (folder == null)
            folder = new JSONObject().put("folders", new JSONArray()).put("files", new JSONArray());
        // Folder content always comes back as chunk 1 with more_chunks "no", whatever chunk is
        // asked for; MediaFire splits large folders into several chunks.
        JSONObject content = new JSONObject().put("folderkey", key).put("chunk_number", "1").put("more_chunks", "no");
        if (!"files".equals(request.param("content_type")))
            return content.put("content_type", "folders").put("folders", folder.getJSONArray("folders"));
        JSONArray files = new JSONArray();
        for (int i = 0; i < folder.getJSONArray("files").length(); i++) {
            JSONObject file = folder.getJSONArray("files").getJSONObject(i);
            if (request.param("filter") == null || request.param("filter").equals(file.optString("filetype")))
                files.put(file);
        }
        return content.put("content_type", "files").put("files", files);
    }

    private static BackendServer.Response answer(JSONObject response) throws Exception {
        return BackendServer.Response.json(new JSONObject().put("response", response).toString());
    }

    private static BackendServer.Response error(String action, String message) throws Exception {
        return new BackendServer.Response(403, "application/json; charset=utf-8", new JSONObject().put("response",
                new JSONObject().put("action", action).put("message", message).put("result", "Error")).toString());
    }
}
