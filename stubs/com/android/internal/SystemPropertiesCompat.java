package com.android.internal;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor framework's system property reader: hands on to the platform's
 * {@link SystemProperties}.
 */
public class SystemPropertiesCompat {

    private SystemPropertiesCompat() {
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
