// Stand-in for VolleyPlus com.android.volley.error.VolleyError: a failed request;
// getMessage() is never null (the code logs it unguarded).
package com.android.volley.error;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message == null ? "Network error" : message);
    }
}
