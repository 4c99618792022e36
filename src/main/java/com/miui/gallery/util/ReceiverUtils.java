package com.miui.gallery.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Registers broadcast receivers for a set of actions, and unregisters them without failing on a receiver
 * that is not registered (any more). The broadcasts come from the system and other apps, so the receivers are
 * exported.
 */
public class ReceiverUtils {
    private static final String TAG = "ReceiverUtils";

    private ReceiverUtils() {
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        registerReceiver(context, receiver, 0, null, actions);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, int priority, String dataScheme, String... actions) {
        if (context == null || receiver == null || actions == null || actions.length == 0) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        if (!TextUtils.isEmpty(dataScheme)) {
            filter.addDataScheme(dataScheme);
        }
        filter.setPriority(priority);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void safeUnregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            DefaultLogger.w(TAG, "unregister a receiver that is not registered: %s", e.getMessage());
        }
    }
}
