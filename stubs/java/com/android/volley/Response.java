// Stand-in for VolleyPlus com.android.volley.Response: the callback interfaces.
package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Holds only the callback interfaces; Volley's Response also carries a result or an error, made by
 * success() and error().
 */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public interface ProgressListener {
        void onProgress(long transferredBytes, long totalSize);
    }

    private Response() {
    }
}
