package com.miui.gallery.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.miui.gallery.util.logger.DefaultLogger;

/** Registers broadcast receivers for the gallery's own use and unregisters them without throwing. */
public class ReceiverUtils {
    private static final String TAG = "ReceiverUtils";

    private ReceiverUtils() {
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        registerReceiver(context, receiver, 0, null, actions);
    }

    /** With a priority and a data scheme (e.g. "file" for media mount broadcasts); null scheme means none. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, int priority, String scheme, String... actions) {
        if (context == null || receiver == null || actions == null || actions.length == 0) {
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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
            DefaultLogger.w(TAG, "receiver not registered: %s", e.getMessage());
        }
    }
}
