/*
 * A broadcast receiver whose onReceive body is empty, so every intent it receives is ignored.
 */
package com.dorvanix.unicornradio.assets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaControlReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
