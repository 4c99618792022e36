package com.miui.misight;

import android.util.Log;

/**
 * Stand-in for the vendor's MiSight client (vendor SDK; its diagnostics daemon can't be had). constructEvent
 * builds an event from an id and key/value pairs; sendEvent hands it to the daemon, which here is the log.
 */
public final class MiSight {
    private static final String TAG = "MiSight";

    private MiSight() {
    }

    /** args are key, value, key, value ...; a value is stored as an int, a long or its string form. */
    public static MiEvent constructEvent(int id, Object... args) {
        MiEvent event = new MiEvent(id);
        for (int i = 0; args != null && i + 1 < args.length; i += 2) {
            String key = String.valueOf(args[i]);
            Object value = args[i + 1];
            if (value instanceof Integer) {
                event.addInt(key, (Integer) value);
            } else if (value instanceof Long) {
                event.addLong(key, (Long) value);
            } else {
                event.addStr(key, String.valueOf(value));
            }
        }
        return event;
    }

    public static void sendEvent(MiEvent event) {
        if (event != null) {
            Log.i(TAG, "send " + event);
        }
    }
}
