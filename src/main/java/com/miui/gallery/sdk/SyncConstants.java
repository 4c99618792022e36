/*
 * Holds string keys for sync request extras, with the micloud keys grouped together, plus the
 * default of false that goes with the no-delay key.
 */
package com.miui.gallery.sdk;

/**
 * 同步公共常量
 */
public class SyncConstants {
    public static final boolean DEFAULT_VALUE_SYNC_NO_DELAY = false;

    public static final String EXTRA_SYNC_TYPE = "sync_type";

    //-------  micloud 同步相关常量 --------------
    public static final String EXTRA_SYNC_FORCE = "micloud_force";
    public static final String EXTRA_SYNC_IGNORE_WIFI_SETTINGS = "micloud_ignore_wifi_settings";
    public static final String EXTRA_SYNC_IGNORE_BATTERY_LOW = "micloud_ignore_battery_low";
    public static final String EXTRA_SYNC_IGNORE_TEMPERATURE = "micloud_ignore_temperature";

    public static final String EXTRA_SYNC_NO_DELAY = "sync_no_delay";
}
