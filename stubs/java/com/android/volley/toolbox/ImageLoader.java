// Stand-in for VolleyPlus com.android.volley.toolbox.ImageLoader: fetches bitmaps through the
// RequestQueue and keeps them in a small memory LRU cache (used by NetworkImageView).
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The loader owns a fixed 8 MB memory cache and decodes bitmaps at full size; Volley's ImageLoader
 * takes its cache from the caller, can scale images down to a maximum size, and throws when get
 * runs off the main thread, which this stub never checks.
 */
public class ImageLoader {

    private static final int CACHE_BYTES = 8 * 1024 * 1024;

    private final RequestQueue requestQueue;
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_BYTES) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    // Callers waiting for a url already being fetched; touched on the main thread only.
    private final Map<String, List<Object[]>> waiting = new HashMap<>();

    public ImageLoader(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Main thread only. A cached bitmap is handed over at once, otherwise the callback
     * comes later on the main thread.
     */
    public void get(final String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            listener.onResponse(cached);
            return;
        }
        List<Object[]> callers = waiting.get(url);
        if (callers != null) {
            callers.add(new Object[]{listener, errorListener});
            return;
        }
        callers = new ArrayList<>();
        callers.add(new Object[]{listener, errorListener});
        waiting.put(url, callers);
        requestQueue.add(new BitmapRequest(url, new Response.Listener<Bitmap>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Bitmap bitmap) {
                cache.put(url, bitmap);
                for (Object[] caller : waiting.remove(url))
                    ((Response.Listener<Bitmap>) caller[0]).onResponse(bitmap);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                for (Object[] caller : waiting.remove(url))
                    ((Response.ErrorListener) caller[1]).onErrorResponse(error);
            }
        }));
    }

    private static class BitmapRequest extends Request<Bitmap> {

        private final String url;

        BitmapRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, listener, errorListener);
            this.url = url;
        }

        @Override
        protected Bitmap parseResponse(byte[] data, String charset) throws Exception {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null)
                throw new VolleyError("Not an image: " + url);
            return bitmap;
        }
    }
}
