/*
 * Downloads one song's URL into the app's download folder on a background thread and reports
 * start, percentage progress and finish to an optional listener. DownloadManager creates and
 * starts it. onPreExecute fires the start callback, and doInBackground streams the bytes and
 * records any failure in the error field. Then either onPostExecute or onCancelled runs the same
 * wrap-up, which toasts the result, deletes a partial file on failure, notifies the listener and
 * removes the task from DownloadManager's list.
 */
package com.dorvanix.unicornradio.playlist.downloads;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.common.Logy;
import com.dorvanix.unicornradio.common.Toasty;
import com.dorvanix.unicornradio.playlist.SongModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AsyncHandling extends AsyncTask<String, String, String> {
    public SongModel contentModel;
    String fileName;
    Context context;
    /**
     * Stays null on success. Any non-null text marks the download as failed, whether it was set by
     * an IOException or by cancellation.
     */
    String error = null;
    /**
     * Percentage from 0 to 100, written on the worker thread; onProgressUpdate reads this field,
     * not the published string.
     */
    private int progress;
    InputStream input;
    OutputStream output;
    private static final int PENDING_FLAG = PendingIntent.FLAG_ONE_SHOT;
    private String filePath;
    /**
     * Null when started through addOperationForDownload, so every callback checks it first.
     */
    private OnDownloadListener mOnDownloadListener;
    public AsyncHandling(SongModel contentModel, Context context, OnDownloadListener onDownloadListener) {
        this.contentModel = contentModel;
        this.context = context;
        mOnDownloadListener = onDownloadListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mOnDownloadListener != null) {
            mOnDownloadListener.onStartDownload(contentModel);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return backgroundDownloading();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (mOnDownloadListener != null) {
            mOnDownloadListener.onProgressUpdateDownload(progress, contentModel);
        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        afterPostExecution();
    }

    /**
     * Shared end step, because AsyncTask calls onCancelled instead of onPostExecute once cancel
     * succeeds. The queue removal at the end frees DownloadManager's single download slot.
     */
    private void afterPostExecution(){
        Intent startIntent = new Intent(AppController.getInstance(), PhoneMainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getService(
                AppController.getInstance(), 0,
                startIntent, PENDING_FLAG);
        String message = "";
        if (error == null) {
            message = "" + contentModel.songName + " is downloaded";
        } else {
            message = "" + contentModel.songName + " is failed with " + error;
            // the path is only known once the connection was opened
            if (filePath != null) {
                FileManager.getInstance().deleteFileAtPath(filePath);
            }
        }
        Toasty.showToast(message);

        if (mOnDownloadListener != null) {
            mOnDownloadListener.onFinishDownload(contentModel, error);
        }
        DownloadManager.getInstance().removeFromQueue(contentModel);

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Without this a cancelled task would stay in DownloadManager's list and block every later
        // download.
        afterPostExecution();
    }


    /**
     * Returns the target path, or null if it failed before the path was validated; success or
     * failure is signalled through the error field.
     */
    public String backgroundDownloading() {
        try {
            String downloadUrl = contentModel.songURL;
            URL downloadingUrl = new URL(downloadUrl);
            URLConnection connection = downloadingUrl.openConnection();
            connection.connect();
            // getting file length
            int lenghtOfFile = connection.getContentLength();
            fileName = CommonCode.md5encryption(downloadUrl);
            fileName = contentModel.songName;
            // Strips - + ^ * ~ ! @ # $ % & ( ), so "Rock & Roll (Live)" becomes "Rock  Roll Live"
            // before ".mp3" is appended.
            fileName = fileName.replaceAll("[-+^*~!@#$%&()]","");
            String targetPath = FileManager.getInstance().getFileNameWithType(fileName, null);
            // The IOException is caught below and its message becomes the error text.
            if (!isInsideDownloadFolder(fileName, targetPath)) {
                throw new IOException("Invalid file name");
            }
            filePath = targetPath;
            Logy.errorLog("Downloading URL IS = " + filePath);
            try {
                input = new BufferedInputStream(connection.getInputStream());
                output = new FileOutputStream(filePath);
            } catch (NetworkOnMainThreadException e) {
                e.printStackTrace();
            }
            input = new BufferedInputStream(connection.getInputStream());
            OutputStream stream = new FileOutputStream(filePath);
            byte data[] = new byte[2048];

            long total = 0;

            int count;
            while ((count = input.read(data)) != -1) {
                // Checked once per 2048-byte chunk. Setting error makes the wrap-up delete the
                // partial file.
                if (isCancelled()) {
                    error = "User cancel the downloading process";
                    break;
                }
                total += count;
                // Example: after 1024 of 4096 bytes, 1024 * 100 / 4096 = 25. Multiplying as long
                // before dividing avoids int overflow on large files.
                progress = (int) (total * 100 / lenghtOfFile);
                // writing data to file
                stream.write(data, 0, count);
                System.out.println("download progress - " + progress);
                // Triggers onProgressUpdate on the main thread.
                publishProgress("" + progress);

            }

            // flushing output
            stream.flush();

            // closing streams
            stream.close();

            input.close();
            if(error != null){
                Log.e("File delete","file delete");
            }

        } catch (IOException e) {
            e.printStackTrace();
            error = e.getLocalizedMessage();
        }
        return filePath;

    }
    /**
     * Returns true only when the name has no slash, platform separator or NUL, and the canonical
     * target still sits directly in its stated parent folder. Dot segments or links therefore
     * cannot move the write elsewhere; "a/b" fails the first test.
     */
    private static boolean isInsideDownloadFolder(String name, String path) throws IOException {
        if (name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0 || name.indexOf('\0') >= 0) {
            return false;
        }
        File target = new File(path);
        File parent = target.getAbsoluteFile().getParentFile();
        return parent != null
                && parent.getCanonicalPath().equals(target.getCanonicalFile().getParent());
    }

    /**
     * errorMessage is null when the download succeeded.
     */
    public interface OnDownloadListener {
        void onStartDownload(SongModel contentModel);

        void onProgressUpdateDownload(int progress, SongModel contentModel);

        void onFinishDownload(SongModel contentModel, String errorMessage);

    }

    public OnDownloadListener getmOnDownloadListener() {
        return mOnDownloadListener;
    }

    public void setmOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.mOnDownloadListener = onDownloadListener;

    }
}
