package com.dorvanix.unicornradio.assets;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler for icy:// urls (RadioService sets it on old Android versions, where the http client
 * rejects the Shoutcast status line "ICY 200 OK"). The connection speaks HTTP/1.0 over a plain
 * socket, accepts both "ICY" and "HTTP/1.x" status lines, and is an HttpURLConnection so that
 * players written for http streams can use it.
 */
public class IcyURLStreamHandler extends URLStreamHandler {

    @Override
    protected int getDefaultPort() {
        // URL uses this when an icy url names no port; connect also falls back to 80 by itself.
        return 80;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new IcyURLConnection(url);
    }

    public static class IcyURLConnection extends HttpURLConnection {

        /**
         * Created by connect; the socket is closed by disconnect.
         */
        private Socket socket;
        private InputStream inputStream;
        // request headers, in order
        private final Map<String, List<String>> requestProperties = new LinkedHashMap<>();
        // response: keys.get(0) is null and values.get(0) is the status line
        private final List<String> headerKeys = new ArrayList<>();
        /**
         * Parallel to headerKeys: index i of both lists describes one response line.
         */
        private final List<String> headerValues = new ArrayList<>();

        public IcyURLConnection(URL url) {
            super(url);
        }

        @Override
        public synchronized void connect() throws IOException {
            // Every getter calls connect, so this guard keeps a second call from sending another
            // request.
            if (connected) {
                return;
            }
            int port = url.getPort() != -1 ? url.getPort() : 80;
            // A socket left by an earlier attempt that threw before connected was set is closed
            // first.
            if (socket != null) {
                socket.close();
            }
            socket = new Socket();
            // Both timeouts come from the HttpURLConnection setters; 0, the default, means wait
            // without limit.
            socket.connect(new InetSocketAddress(url.getHost(), port), getConnectTimeout());
            socket.setSoTimeout(getReadTimeout());

            String path = url.getFile().isEmpty() ? "/" : url.getFile();
            StringBuilder request = new StringBuilder();
            request.append(getRequestMethod()).append(' ').append(path).append(" HTTP/1.0\r\n");
            // The port goes into Host only when the url names one.
            request.append("Host: ").append(url.getHost());
            if (url.getPort() != -1) {
                request.append(':').append(url.getPort());
            }
            request.append("\r\n");
            for (Map.Entry<String, List<String>> entry : requestProperties.entrySet()) {
                for (String value : entry.getValue()) {
                    request.append(entry.getKey()).append(": ").append(value).append("\r\n");
                }
            }
            request.append("\r\n");
            OutputStream outputStream = socket.getOutputStream();
            // ISO-8859-1 maps each char of the request to one byte.
            outputStream.write(request.toString().getBytes("ISO-8859-1"));
            outputStream.flush();

            // Buffered because readLine reads one byte at a time; the same buffer is later
            // returned as the body stream, so bytes read ahead past the headers are not lost.
            inputStream = new BufferedInputStream(socket.getInputStream());
            String statusLine = readLine(inputStream);
            if (statusLine == null) {
                throw new IOException("No response from " + url);
            }
            // Index 0 holds the status line with a null key, which is what getHeaderFieldKey(0)
            // and getHeaderField(0) return.
            headerKeys.add(null);
            headerValues.add(statusLine);
            // "ICY 200 OK" or "HTTP/1.0 200 OK"
            String[] status = statusLine.split(" ", 3);
            try {
                // "ICY 200 OK" splits into {"ICY", "200", "OK"}, giving code 200 and message "OK";
                // a status line without a parseable number gives -1.
                responseCode = status.length > 1 ? Integer.parseInt(status[1].trim()) : -1;
            } catch (NumberFormatException e) {
                responseCode = -1;
            }
            responseMessage = status.length > 2 ? status[2].trim() : "";

            String line;
            // Headers end at the first empty line or at end of stream; lines without a colon, or
            // with a colon as their first char, are skipped.
            while ((line = readLine(inputStream)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headerKeys.add(line.substring(0, colon).trim());
                    headerValues.add(line.substring(colon + 1).trim());
                }
            }
            connected = true;
        }

        /**
         * Reads up to \n and drops every \r, so both CRLF and bare LF line ends work.
         */
        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    break;
                }
                if (c != '\r') {
                    line.write(c);
                }
            }
            // Returns null only when the stream ended before any byte; a final line without a
            // newline is still returned.
            if (c == -1 && line.size() == 0) {
                return null;
            }
            return line.toString("ISO-8859-1");
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return inputStream;
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return responseCode;
        }

        @Override
        public String getResponseMessage() throws IOException {
            connect();
            return responseMessage;
        }

        @Override
        public void setRequestProperty(String key, String value) {
            // Headers are written inside connect, so a change made afterwards would never be sent.
            if (connected) {
                throw new IllegalStateException("Already connected");
            }
            List<String> values = new ArrayList<>();
            values.add(value);
            // Replaces any earlier values for the key; keys are matched case-sensitively by the
            // map.
            requestProperties.put(key, values);
        }

        @Override
        public void addRequestProperty(String key, String value) {
            if (connected) {
                throw new IllegalStateException("Already connected");
            }
            List<String> values = requestProperties.get(key);
            if (values == null) {
                values = new ArrayList<>();
                requestProperties.put(key, values);
            }
            values.add(value);
        }

        @Override
        public String getRequestProperty(String key) {
            List<String> values = requestProperties.get(key);
            // The first value added for the key, or null when there is none.
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        @Override
        public Map<String, List<String>> getRequestProperties() {
            return Collections.unmodifiableMap(requestProperties);
        }

        @Override
        public String getHeaderFieldKey(int n) {
            // Index 0 gives the status line's null key; indexes past the last header give null,
            // which marks the end for callers that walk the headers.
            return n >= 0 && n < headerKeys.size() ? headerKeys.get(n) : null;
        }

        @Override
        public String getHeaderField(int n) {
            return n >= 0 && n < headerValues.size() ? headerValues.get(n) : null;
        }

        @Override
        public String getHeaderField(String name) {
            // the last value wins, as in HttpURLConnection
            for (int i = headerKeys.size() - 1; i > 0; i--) {
                // The loop stops above index 0, so the null status key is never compared; names
                // match in any letter case.
                if (headerKeys.get(i).equalsIgnoreCase(name)) {
                    return headerValues.get(i);
                }
            }
            return null;
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            Map<String, List<String>> fields = new LinkedHashMap<>();
            for (int i = 0; i < headerKeys.size(); i++) {
                // Groups values by key in first-seen order; the status line ends up under the null
                // key, which LinkedHashMap allows.
                List<String> values = fields.get(headerKeys.get(i));
                if (values == null) {
                    values = new ArrayList<>();
                    fields.put(headerKeys.get(i), values);
                }
                values.add(headerValues.get(i));
            }
            return Collections.unmodifiableMap(fields);
        }

        @Override
        public void disconnect() {
            // A close error is only printed; the socket is dropped and connected cleared either
            // way.
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
            connected = false;
        }

        @Override
        public boolean usingProxy() {
            // The socket always connects straight to the url's host.
            return false;
        }
    }
}
