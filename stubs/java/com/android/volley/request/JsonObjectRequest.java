// Stand-in for VolleyPlus com.android.volley.request.JsonObjectRequest: body parsed as a JSONObject.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {

    // The code always passes a null jsonRequest with GET, so no request body is sent.
    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected JSONObject parseResponse(byte[] data, String charset) throws Exception {
        return new JSONObject(new String(data, charset));
    }
}
