// Stand-in for VolleyPlus com.android.volley.request.StringRequest: the body as a String.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * With no charset in Content-Type the body is decoded as UTF-8 here, where Volley's StringRequest
 * falls back to ISO-8859-1.
 */
public class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected String parseResponse(byte[] data, String charset) throws Exception {
        return new String(data, charset);
    }
}
