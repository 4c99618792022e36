/*
 * Registers a broadcast receiver across API levels, passing the flags argument only where the
 * platform accepts it, and returns null instead of throwing when no context is given.
 */
package com.miui.mishare.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

public class SDKCompatUtils {

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter,
                                          String broadcastPermission, Handler scheduler, int flags) {
        if (context == null) {
            Log.e("SDKCompatUtils", "Receiver registering failed. Context is null.");
            return null;
        }
        // The overload that takes flags exists from API 33 onward; on older releases the flags are
        // silently dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags);
        }
        return context.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }
}
