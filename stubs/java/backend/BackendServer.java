// Stand-in for the app builder's backend (every *.radiohost.example, *.stationhost.example, ... host name)
// and the web services the app calls: one HTTP proxy on 127.0.0.1 that answers every request itself.
// The JVM is pointed at it with -Dhttp(s).proxyHost/-Dhttp(s).proxyPort; CONNECT is answered with TLS using
// -Dbackend.keystore (made by build/prepare.sh from stubs/backend/hosts.txt). Data comes from -Dbackend.data.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class BackendServer {

    /** One route: computes the answer to a request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final String STARTED = "backend.started", ANSWERING = "backend.answering";
    private static final String PASSWORD = "unicorn";
    /** last_modify_time of every file the splash gates (SplashActivity.checkForNeedToCallAPI: Long.parseLong). */
    private static final String DATA_TIME = "20261201100000";
    private static final String[] GATED_APIS = {"design", "app-setup", "programs", "serverview", "contact", "links",
            "news", "podcast", "polls", "schedule", "social", "youtube", "about", "soundcloud", "gallery",
            "artist-thumbnail", "rss", "events", "playlist", "mixcloud"};

    /** Keys: "host/path" (exact), "host", or the last path segment ("news.php"); looked up in that order. */
    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final Map<String, List<Map<String, String>>> RECEIVED = new ConcurrentHashMap<>();
    private static SSLContext sslContext;

    static {
        // Real Google sends its own page. Here every path on these hosts gets the same short fixed
        // HTML page with status 200, so a reachability check only shows that the request reached
        // this proxy.
        route(BackendServer::reachability, "www.google.com", "google.com");
        // Every path on this host gets a generated PNG, including .jpg names, where the real host
        // serves the video's own thumbnail image.
        route(BackendServer::image, "i.ytimg.com");
        route(BackendServer::appConfiguration, "app-configuration.json");
        route(request -> file("news.json"), "news.php");
        route(request -> file("schedule.json"), "schedule.php");
        route(BackendServer::jsonCreator, "json_creator.php");
        route(BackendServer::recordPost, "process_statistics.php", "process_device.php");
        FavouritesHandlers.register();
        AccountHandlers.register();
        ChatHandlers.register();
        PodcastPollInboxHandlers.register();
        NowPlayingHandlers.register();
        MediaHandlers.register();
        MediaFireHandlers.register();
    }

    private BackendServer() {
    }

    static void route(Handler handler, String... keys) {
        for (String key : keys) {
            ROUTES.put(key, handler);
        }
    }

    /** Starts the server once per JVM (the System property also guards against a second class loader). */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            int port = Integer.getInteger("backend.port", 18080);
            final ServerSocket server;
            try {
                server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 200);
            } catch (IOException e) {
                throw new UncheckedIOException("backend stand-in cannot listen on 127.0.0.1:" + port, e);
            }
            // the JVM's proxy settings point at the port the server got (backend.port 0: any free port)
            port = server.getLocalPort();
            System.setProperty("http.proxyPort", String.valueOf(port));
            System.setProperty("https.proxyPort", String.valueOf(port));
            System.setProperty(STARTED, String.valueOf(port));
            final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            });
            pool.execute(() -> {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        pool.execute(() -> serve(socket));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /** false: the app's own backend (every /account/... path) answers 503; third parties keep answering. */
    public static void setAnswering(boolean answering) {
        System.setProperty(ANSWERING, String.valueOf(answering));
    }

    public static boolean isAnswering() {
        return !"false".equals(System.getProperty(ANSWERING));
    }

    /** The form posts received by an endpoint (e.g. "process_statistics.php"), oldest first. */
    public static List<Map<String, String>> received(String endpoint) {
        List<Map<String, String>> list = RECEIVED.get(endpoint);
        return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(list);
    }

    // ---------------------------------------------------------------- handlers

    private static Response reachability(Request request) {
        return new Response(200, "text/html; charset=utf-8",
                "<!doctype html><html><head><title>Google</title></head><body>Search</body></html>");
    }

    /*
     * App configuration, read by assets.AppConfiguration(JSONObject). Keys:
     * "fast_load" ("1" = skip files whose last_modify_time did not change),
     * "api_names" [{"api_name", "last_modify_time" (digits, compared with Long.parseLong)}],
     * "text_color", "text_background", "text_placeholder" (colours "#RRGGBB"),
     * "youtube_developer_key", "youtube_developer_key_channel", "lastfm_api_key", "lastfm_star_icon_url_part".
     */
    private static Response appConfiguration(Request request) throws Exception {
        JSONArray apiNames = new JSONArray();
        for (String name : GATED_APIS) {
            apiNames.put(new JSONObject().put("api_name", name).put("last_modify_time", DATA_TIME));
        }
        JSONObject config = new JSONObject()
                .put("fast_load", "1")
                .put("api_names", apiNames)
                .put("text_color", "#FFFFFF")
                .put("text_background", "#22325A")
                .put("text_placeholder", "#A0A8C0")
                .put("youtube_developer_key", "AIzaStandInYouTubeDeveloperKey")
                .put("youtube_developer_key_channel", "AIzaStandInYouTubeChannelKey")
                .put("lastfm_api_key", "standinlastfmapikey1001")
                .put("lastfm_star_icon_url_part", "2a96cbd8b46e442fc41c2b86b821562f");
        return Response.json(config.toString());
    }

    /** Backup API: the same file as users.assets/.../<api_name>.json, or "failed_to_create". */
    private static Response jsonCreator(Request request) throws IOException {
        String name = request.param("api_name");
        Response response = name == null ? null : file(name + ".json");
        return response != null && response.status == 200 ? response : Response.text("failed_to_create");
    }

    static Response recordPost(Request request) {
        RECEIVED.computeIfAbsent(request.lastSegment(), key -> new CopyOnWriteArrayList<>()).add(request.params);
        return Response.text("SUCCESS");
    }

    private static Response image(Request request) {
        return new Response(200, "image/png", Png.generate(request.path));
    }

    /** A data file from -Dbackend.data, or 404. */
    static Response file(String name) throws IOException {
        File file = new File(System.getProperty("backend.data", "stubs/backend"), name);
        if (name.isEmpty() || name.startsWith(".") || !file.isFile()) {
            return Response.status(404);
        }
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".xml") ? "application/xml; charset=utf-8" : "text/plain; charset=utf-8";
        return new Response(200, type, Files.readAllBytes(file.toPath()));
    }

    private static Response respond(Request request) throws Exception {
        Thread.sleep(Long.getLong("backend.delay", 0));   // a test's slow network: every answer comes that much later
        if (!isAnswering() && request.path.startsWith("/account/")) {
            return Response.status(503);
        }
        Handler handler = ROUTES.get(request.host + request.path);
        if (handler == null) {
            handler = ROUTES.get(request.host);
        }
        if (handler == null) {
            handler = ROUTES.get(request.lastSegment());
        }
        if (handler != null) {
            return handler.handle(request);
        }
        String lower = request.path.toLowerCase(Locale.US);
        // An image path on any host without a route gets a generated picture, even where a real
        // server would have no such file.
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            return image(request);
        }
        return request.path.startsWith("/account/") ? file(request.lastSegment()) : Response.status(404);
    }

    // ---------------------------------------------------------------- transport

    private static void serve(Socket socket) {
        try {
            socket.setSoTimeout(60000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String scheme = "http", tunnelHost = null;
            while (true) {
                // read unbuffered until the tunnel is set up, so no TLS bytes are taken by a buffer
                Request request = Request.read(in, scheme, tunnelHost);
                if (request == null) {
                    return;
                }
                if ("CONNECT".equals(request.method)) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    // Every tunnel is answered with the certificate from backend.keystore,
                    // whatever host the CONNECT named, not the certificate that host itself would
                    // present.
                    SSLSocket ssl = (SSLSocket) sslContext().getSocketFactory()
                            .createSocket(socket, request.host, request.port, true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    in = new BufferedInputStream(ssl.getInputStream());
                    out = ssl.getOutputStream();
                    scheme = "https";
                    tunnelHost = request.host;
                    continue;
                }
                Response response;
                try {
                    response = respond(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = new Response(500, "text/plain", String.valueOf(e));
                }
                boolean keepAlive = request.keepAlive();
                response.write(out, keepAlive, "HEAD".equals(request.method));
                if (!keepAlive) {
                    return;
                }
                if (!(in instanceof BufferedInputStream)) {
                    in = new BufferedInputStream(in); // no tunnel on this connection: buffering is safe now
                }
            }
        } catch (IOException e) {
            // the client went away or the handshake failed: nothing to answer
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static synchronized SSLContext sslContext() throws Exception {
        // the first provider offering TLS, checked on each tunnel: Robolectric puts Conscrypt first when a test
        // starts, and the JDK's own SunJSSE then fails (its classes cannot initialise with Conscrypt ahead of them)
        SSLContext context = SSLContext.getInstance("TLS");
        if (sslContext == null || sslContext.getProvider() != context.getProvider()) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend/backend.p12"))) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            keys.init(keyStore, PASSWORD.toCharArray());
            context.init(keys.getKeyManagers(), null, null);
            sslContext = context;
        }
        return sslContext;
    }

    /** One HTTP request: target split up, query and form-encoded body decoded into params. */
    public static final class Request {
        public String method, scheme, host, path, version;
        public int port;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.US));
        }

        public String lastSegment() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        boolean keepAlive() {
            String connection = header("Connection");
            if ("HTTP/1.0".equals(version)) {
                return "keep-alive".equalsIgnoreCase(connection);
            }
            return !"close".equalsIgnoreCase(connection);
        }

        static Request read(InputStream in, String scheme, String tunnelHost) throws IOException {
            String line;
            do {
                line = readLine(in);
                if (line == null) {
                    return null;
                }
            } while (line.isEmpty());
            String[] parts = line.split(" ");
            if (parts.length < 2) {
                return null;
            }
            Request request = new Request();
            request.method = parts[0].toUpperCase(Locale.US);
            request.version = parts.length > 2 ? parts[2] : "HTTP/1.0";
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            String target = parts[1];
            String query = null;
            if ("CONNECT".equals(request.method)) {
                int colon = target.lastIndexOf(':');
                request.host = colon > 0 ? target.substring(0, colon) : target;
                request.port = colon > 0 ? Integer.parseInt(target.substring(colon + 1)) : 443;
                request.path = "";
                return request;
            } else if (target.startsWith("http://") || target.startsWith("https://")) {
                URI uri = URI.create(target);
                request.scheme = uri.getScheme();
                request.host = uri.getHost();
                request.port = uri.getPort();
                request.path = uri.getRawPath();
                query = uri.getRawQuery();
            } else {
                request.scheme = scheme;
                String host = tunnelHost != null ? tunnelHost : request.header("Host");
                request.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
                int mark = target.indexOf('?');
                request.path = mark < 0 ? target : target.substring(0, mark);
                query = mark < 0 ? null : target.substring(mark + 1);
            }
            request.host = request.host == null ? "" : request.host.toLowerCase(Locale.US);
            if (request.path == null || request.path.isEmpty()) {
                request.path = "/";
            }
            request.body = readBody(in, request);
            parseForm(query, request.params);
            String type = request.header("Content-Type");
            if (request.body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
                parseForm(request.bodyText(), request.params);
            }
            return request;
        }

        private static byte[] readBody(InputStream in, Request request) throws IOException {
            if ("chunked".equalsIgnoreCase(request.header("Transfer-Encoding"))) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                while (true) {
                    String size = readLine(in);
                    int length = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                    if (length == 0) {
                        while ((size = readLine(in)) != null && !size.isEmpty()) {
                            // trailers
                        }
                        return body.toByteArray();
                    }
                    body.write(readFully(in, length));
                    readLine(in);
                }
            }
            String length = request.header("Content-Length");
            return length == null ? new byte[0] : readFully(in, Integer.parseInt(length.trim()));
        }

        private static byte[] readFully(InputStream in, int length) throws IOException {
            byte[] bytes = new byte[length];
            int read = 0;
            while (read < length) {
                int count = in.read(bytes, read, length - read);
                if (count < 0) {
                    throw new IOException("body cut short");
                }
                read += count;
            }
            return bytes;
        }

        private static void parseForm(String form, Map<String, String> into) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                try {
                    into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (Exception e) {
                    into.put(key, value);
                }
            }
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
        }
    }

    /** One HTTP answer. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public Response(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json);
        }

        public static Response text(String text) {
            return new Response(200, "text/plain; charset=utf-8", text);
        }

        public static Response status(int status) {
            return new Response(status, "text/plain; charset=utf-8", reason(status));
        }

        private static String reason(int status) {
            switch (status) {
                case 200: return "OK";
                case 404: return "Not Found";
                case 500: return "Internal Server Error";
                case 503: return "Service Unavailable";
                default: return "Status " + status;
            }
        }

        void write(OutputStream out, boolean keepAlive, boolean head) throws IOException {
            String header = "HTTP/1.1 " + status + " " + reason(status) + "\r\n"
                    + "Content-Type: " + contentType + "\r\n"
                    + "Content-Length: " + body.length + "\r\n"
                    + "Connection: " + (keepAlive ? "keep-alive" : "close") + "\r\n\r\n";
            ByteArrayOutputStream all = new ByteArrayOutputStream(header.length() + body.length);
            all.write(header.getBytes(StandardCharsets.ISO_8859_1));
            if (!head) {
                all.write(body);
            }
            out.write(all.toByteArray());
            out.flush();
        }
    }
}
