/*
 * Singleton that tracks running AsyncHandling downloads by song name and admits at most MAX_LIMIT
 * at once. Callers start a download directly or through a confirm dialog. Both paths refuse a song
 * already in the list and refuse any new song once the limit is reached, showing a toast rather
 * than keeping a waiting queue. Each task removes itself through removeFromQueue from its
 * main-thread callbacks when it finishes or is cancelled; cancelDownloadOperation only requests
 * cancellation.
 */
package com.dorvanix.unicornradio.playlist.downloads;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.common.Toasty;
import com.dorvanix.unicornradio.playlist.SongModel;

import java.util.ArrayList;

public class DownloadManager {
    /**
     * With 1, a second song is rejected until the first finishes.
     */
    private static final int MAX_LIMIT = 1;
    private static DownloadManager ourInstance = new DownloadManager();
    /**
     * Entries are matched by songName ignoring case, so names that differ only in case count as
     * the same download.
     */
    ArrayList<AsyncHandling> asyncHandlingList = new ArrayList<>();

    public static DownloadManager getInstance() {
        return ourInstance;
    }

    private DownloadManager() {
    }

    /**
     * Unlike isModelDownloading, this also shows the "already downloading" toast on a match.
     */
    private boolean isAlreadyInQueue(SongModel contentModel) {
        for (AsyncHandling handling : asyncHandlingList) {
            if (handling.contentModel.songName.equalsIgnoreCase(contentModel.songName)) {
                Toasty.showToast(CommonCode.getString(R.string.toast_already_in_downloading));
                return true;
            }
        }
        return false;
    }

    public boolean isModelDownloading(SongModel contentModel) {
        for (AsyncHandling handling : asyncHandlingList) {
            if (handling.contentModel.songName.equalsIgnoreCase(contentModel.songName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isModelDownloadingInBundle(SongModel contentModel) {
        for (AsyncHandling handling : asyncHandlingList) {
            if (handling.contentModel.songName.equalsIgnoreCase(contentModel.songName)) {
                return true;
            }
        }
        return false;
    }

    private void addDownloadOperation(SongModel contentModel, AsyncHandling.OnDownloadListener onDownloadListener) {
        if (isAlreadyInQueue(contentModel)) {
            return;
        }
        if (asyncHandlingList.size() >= MAX_LIMIT) {
            Toasty.showToast(CommonCode.getString(R.string.song_in_queue));
            return;
        }

        // The application context is passed, not the caller's Activity.
        AsyncHandling asyncHandling = new AsyncHandling(contentModel, AppController.getInstance(), onDownloadListener);
        // The thread pool lets the download run beside other AsyncTasks instead of waiting on the
        // serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncHandling.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
        } else {
            asyncHandling.execute(new String[]{});
        }
        // Added after starting. onPreExecute runs synchronously inside execute, so during
        // onStartDownload this task is not yet in the list.
        asyncHandlingList.add(asyncHandling);

    }

    public void addOperationForDownload(SongModel contentModel) {
        addDownloadOperation(contentModel, null);
    }

    public void cancelDownloadOperation(SongModel contentModel) {
        for (AsyncHandling handling : asyncHandlingList) {
            if (handling.contentModel.songName.equalsIgnoreCase(contentModel.songName)) {
                // cancel(true) also interrupts the worker. The download loop stops at its next
                // chunk, and onCancelled then removes the entry.
                handling.cancel(true);
                break;
            }
        }
    }

    public void removeFromQueue(SongModel contentModel) {
        for (AsyncHandling handling : asyncHandlingList) {
            if (handling.contentModel.songName.equalsIgnoreCase(contentModel.songName)) {
                // Breaking right after removal avoids a ConcurrentModificationException from going
                // on with the for-each over the changed list.
                asyncHandlingList.remove(handling);
                break;
            }
        }
    }

    public void askForDownloadContent(final SongModel contentModel, Activity context, final AsyncHandling.OnDownloadListener onDownloadListener) {

        // Checked again inside addDownloadOperation after the user confirms, because another
        // download may start while the dialog is open.
        if (isAlreadyInQueue(contentModel)) {
            return;
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        addDownloadOperation(contentModel, onDownloadListener);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };
        new AlertDialog.Builder(context).setMessage(contentModel.songName + CommonCode.getString(R.string.song_not_downloaded)).setPositiveButton(CommonCode.getString(R.string.yes), dialogClickListener)
                .setNegativeButton(CommonCode.getString(R.string.no), dialogClickListener).show();
    }

    /**
     * Gives every running task the new listener if its current listener's class name equals
     * classname, ignoring case; tasks with a null listener are skipped.
     */
    public void isAnyModelHaveCallbacks(String classname, AsyncHandling.OnDownloadListener onDownloadListener) {
        for (AsyncHandling handling : asyncHandlingList) {
            if (handling.getmOnDownloadListener() != null
                    && handling.getmOnDownloadListener().getClass().getName().equalsIgnoreCase(classname)) {
                handling.setmOnDownloadListener(onDownloadListener);
            }
        }

    }
}
