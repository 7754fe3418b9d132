/*
 * Singleton that builds file paths under the app's cache directory and deletes files on a
 * background task. Downloads land in a "downloaded" folder under the root, which is created on
 * demand when a path is requested.
 */
package com.dorvanix.unicornradio.playlist.downloads;

import android.os.AsyncTask;
import android.util.Log;

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.common.Logy;

import java.io.File;
import java.util.Date;

public class FileManager {

    final boolean isSDCardModeOn = true;
    private static FileManager ourInstance = new FileManager();

    private String mRootDirectoryPath;

    public static FileManager getInstance() {
        return ourInstance;
    }

    private FileManager() {
        // Resolved once, when the singleton is first loaded, so AppController must already be
        // available then.
        mRootDirectoryPath = AppController.getInstance().getCacheDir().getPath();
        mRootDirectoryPath = mRootDirectoryPath + "/l2mr";
    }

    public static String getFileNameTimeStamp() {
        // Milliseconds since the epoch as a decimal string.
        return Long.toString(new Date().getTime());
    }

    /**
     * Example: ("Song", null) gives "<cache>/l2mr/downloaded/Song.mp3". A non-null type replaces
     * ".mp3" and is appended as is, so it needs its own dot.
     */
    public String getFileNameWithType(String fileName, String type) {
        File outPutFileDir = new File(mRootDirectoryPath, "downloaded");
        String fileType = ".mp3";
        if (!outPutFileDir.exists()) {
            // The mkdirs result is only logged; a failure shows up later when the file is opened.
            Log.e("", "" + outPutFileDir.mkdirs());
        }
        if (type != null) {
            fileType = type;
        }

        return outPutFileDir.getAbsolutePath() + "/" + fileName + fileType;
    }

    public boolean isFileExistAtPath(String path) {
        File file = new File(path);
        return file.exists();
    }

    public void deleteFileAtPath(String path) {
        DeleteFile deleteFileInBackground = new DeleteFile(path);
        deleteFileInBackground.execute();
    }

    private class DeleteFile extends AsyncTask<Void, Void, Void> {
        String filePath;
        /**
         * Stays false when the file was already absent.
         */
        boolean isDelete;

        public DeleteFile(String path) {
            filePath = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            File file = new File(filePath);
            if (file.exists()) {
                isDelete = file.delete();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground.
            Logy.debugLog("File is removed = " + isDelete);
        }
    }
}
