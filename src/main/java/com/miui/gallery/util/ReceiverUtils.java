package com.miui.gallery.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Registers and unregisters broadcast receivers for the actions that a page listens to. The receivers hear the
 * system's broadcasts too (they are exported); unregistering one that is not registered is no error.
 */
public class ReceiverUtils {
    private static final String TAG = "ReceiverUtils";

    private ReceiverUtils() {
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        registerReceiver(context, receiver, 0, null, actions);
    }

    /** With the filter's priority and the data scheme that the broadcasts carry (null for none). */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, int priority, String scheme,
            String... actions) {
        if (context == null || receiver == null || actions == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.setPriority(priority);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void safeUnregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            DefaultLogger.w(TAG, "receiver not registered: %s", receiver);
        }
    }
}
