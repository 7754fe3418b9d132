// Stand-in for VolleyPlus com.android.volley.RequestQueue: runs each request on a
// small pool of worker threads and delivers its result on the main looper.
package com.android.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Each added request runs at once on one of 4 daemon threads, with no start(), cache, cancel or
 * stop; Volley's RequestQueue does nothing until start() and checks its cache first.
 */
public class RequestQueue {

    private static final int WORKERS = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor workers;

    public RequestQueue(Context context) {
        workers = new ThreadPoolExecutor(WORKERS, WORKERS, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "volley-worker");
                thread.setDaemon(true);
                return thread;
            }
        });
        workers.allowCoreThreadTimeOut(true);
    }

    public <T> Request<T> add(final Request<T> request) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                request.perform(mainHandler);
            }
        });
        return request;
    }
}
