package com.miui.gallery.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reacts to any delivered broadcast by restarting and never reads the intent.
 */
public class ExternalStorageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Relaunch the entry activity and end this process.
        AndroidContext.startEntryClass(context);
        System.exit(0);
    }

}
