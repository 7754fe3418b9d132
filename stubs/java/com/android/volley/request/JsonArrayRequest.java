// Stand-in for VolleyPlus com.android.volley.request.JsonArrayRequest: GET, body parsed as a JSONArray.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONArray;

public class JsonArrayRequest extends Request<JSONArray> {

    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener,
                            Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected JSONArray parseResponse(byte[] data, String charset) throws Exception {
        return new JSONArray(new String(data, charset));
    }
}
