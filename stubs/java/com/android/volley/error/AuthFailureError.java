// Stand-in for VolleyPlus com.android.volley.error.AuthFailureError (only named in throws clauses).
package com.android.volley.error;

public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
        super("Authentication failure");
    }
}
