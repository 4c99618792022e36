/*
 * Maps SyncStatus constant names to integer priorities, filled once in a static block. SYNCING,
 * SYNCING_METADATA, SYNC_META_PENDING, SYNCED and MI_MOVER_RUNNING get 3, and every other listed
 * status gets 0. Keys are enum name strings, not the constants themselves.
 */
package com.miui.gallery.base.syncstate;

import java.util.HashMap;

public class TextLinkPriority {
    public static HashMap<String, Integer> priorities = new HashMap<String, Integer>();
    static{
        priorities.put(SyncStatus.SYNC_PENDING.name(), 0);
        priorities.put(SyncStatus.SYNCING.name(), 3);
        priorities.put(SyncStatus.SYNCING_METADATA.name(), 3);
        priorities.put(SyncStatus.SYNC_META_PENDING.name(), 3);
        priorities.put(SyncStatus.SYNCED.name(), 3);
        priorities.put(SyncStatus.SYNC_PAUSE.name(), 0);
        priorities.put(SyncStatus.SYNCED_WITH_OVERSIZED_FILE.name(), 0);
        priorities.put(SyncStatus.NO_ACCOUNT.name(), 0);
        priorities.put(SyncStatus.MASTER_SYNC_OFF.name(), 0);
        priorities.put(SyncStatus.SYNC_OFF.name(), 0);
        priorities.put(SyncStatus.CTA_NOT_ALLOW.name(), 0);
        priorities.put(SyncStatus.MI_MOVER_RUNNING.name(), 3);
        priorities.put(SyncStatus.DISCONNECTED.name(), 0);
        priorities.put(SyncStatus.NO_WIFI.name(), 0);
        priorities.put(SyncStatus.BATTERY_LOW.name(), 0);
        priorities.put(SyncStatus.SYSTEM_SPACE_LOW.name(), 0);
        priorities.put(SyncStatus.CLOUD_SPACE_FULL.name(), 0);
        priorities.put(SyncStatus.UNKNOWN_ERROR.name(), 0);
        priorities.put(SyncStatus.EXCEPTED_ERROR.name(), 0);
        priorities.put(SyncStatus.UNAVAILABLE.name(), 0);
    }

    /**
     * A name missing from the map, including null, returns defPriority, so getPriority("X", 5)
     * gives 5. A listed status mapped to 0 returns 0, not the default.
     */
    public static int getPriority(String name, int defPriority) {
        Integer priority = priorities.get(name);
        return priority != null ? priority : defPriority;
    }
}
