// Stand-in for VolleyPlus com.android.volley.Request: one HTTP exchange over
// HttpURLConnection, run on a RequestQueue worker, result handed to the main looper.
package com.android.volley;

import android.os.Handler;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;

/**
 * Each request is tried once with 15 s connect and read timeouts, never cached and never
 * cancellable, and only GET and POST exist; Volley retries once at 2500 ms by default, has a
 * response cache and cancel(), and offers more methods such as PUT and DELETE. Subclasses decode
 * raw bytes plus a charset in parseResponse, where Volley's hook is parseNetworkResponse on a
 * NetworkResponse.
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private static final int TIMEOUT_MS = 15000;
    private static final int MAX_REDIRECTS = 5;
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    private final int method;
    private final String url;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;

    protected Request(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** Form fields sent with a POST (ignored for GET). */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** Turns the 2xx response body into the result; an exception makes it an error. */
    protected abstract T parseResponse(byte[] data, String charset) throws Exception;

    /** Runs on a worker thread; the outcome is posted to {@code mainHandler}. */
    void perform(Handler mainHandler) {
        T result = null;
        VolleyError error = null;
        try {
            String[] charset = {"UTF-8"};
            byte[] data = fetch(charset);
            result = parseResponse(data, charset[0]);
        } catch (VolleyError e) {
            error = e;
        } catch (Exception e) {
            error = new VolleyError(e.toString());
        }
        final T response = result;
        final VolleyError failure = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    if (errorListener != null)
                        errorListener.onErrorResponse(failure);
                } else if (listener != null) {
                    listener.onResponse(response);
                }
            }
        });
    }

    private byte[] fetch(String[] charsetOut) throws IOException, VolleyError {
        byte[] body = method == Method.POST ? encodeParams(getParams()) : null;
        Map<String, String> headers = getHeaders();
        URL target = new URL(url);
        for (int hop = 0; ; hop++) {
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            try {
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setUseCaches(false);
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", FORM_CONTENT_TYPE);
                }
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet())
                        connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (code >= 300 && code < 400 && code != 304 && location != null && hop < MAX_REDIRECTS) {
                    target = new URL(target, location);
                    if (code != 307 && code != 308)
                        body = null; // like a browser: 301/302/303 go on as GET
                    continue;
                }
                // Every status outside 2xx becomes a plain VolleyError, while Volley throws
                // subclasses, such as AuthFailureError for 401 and 403 and ServerError for server
                // failures.
                if (code < 200 || code > 299)
                    throw new VolleyError("HTTP " + code + " for " + target);
                charsetOut[0] = charsetOf(connection.getContentType());
                return readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }
    }

    private static byte[] encodeParams(Map<String, String> params) throws IOException {
        StringBuilder encoded = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (encoded.length() > 0)
                    encoded.append('&');
                String value = param.getValue() == null ? "" : param.getValue();
                encoded.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return encoded.toString().getBytes("UTF-8");
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    String name = part.substring(8).replace("\"", "").trim();
                    try {
                        if (Charset.isSupported(name))
                            return name;
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        return "UTF-8";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
