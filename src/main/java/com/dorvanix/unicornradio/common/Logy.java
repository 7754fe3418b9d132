/*
 * Static wrappers that send debug and error messages to the Android log under one fixed tag. A
 * null message is replaced with a fixed notice, so the log call never gets null.
 */
package com.dorvanix.unicornradio.common;

import android.util.Log;

public class Logy {
    private static final String TAG_L2MR = "L2MR_debug_Log";
    public static void debugLog(String string) {
        if (string != null)
            Log.d(TAG_L2MR, string);
        else
            Log.d(TAG_L2MR, "Null send in Log.");
    }
    public static void errorLog(String string){
        if (string != null)
            Log.e(TAG_L2MR, string);
        else
            Log.e(TAG_L2MR,"Null send in Log.");
    }

    private enum LogType{
        VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
    }
}
