/*
 * Keeps the running Application in a static field set in onCreate, so getInstance returns null
 * before onCreate has run. On first use it builds one request queue and one image loader, and each
 * later call reuses them.
 */
package com.dorvanix.unicornradio.assets;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * Application class: holds the shared request queue and image loader.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built from the application context, so the queue is tied to the app rather than to
            // any one activity.
            mRequestQueue = new RequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // The loader sends its requests through the same shared queue.
            mImageLoader = new ImageLoader(getRequestQueue());
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
