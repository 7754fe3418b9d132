package com.dorvanix.unicornradio.assets;

import android.os.Build;

public class DeviceUtils {

    /** true when the device runs an Android version older than the given SDK level */
    public static boolean isOSUnderSDK(int sdk) {
        return Build.VERSION.SDK_INT < sdk;
    }
}
