package com.miui.gallery.ui;

import com.miui.gallery.base.syncstate.SyncStatus;

import java.util.EnumMap;
import java.util.Map;

/**
 * The element names that the sync line's click track gives the backup states; a state not here goes by its name.
 */
public class TrackStatusType {
    public static final Map<SyncStatus, String> trackStatusType = new EnumMap<>(SyncStatus.class);

    static {
        trackStatusType.put(SyncStatus.SYNC_PENDING, "pending");
        trackStatusType.put(SyncStatus.SYNCING, "syncing");
        trackStatusType.put(SyncStatus.SYNCED, "synced");
        trackStatusType.put(SyncStatus.NO_WIFI, "no_wifi");
        trackStatusType.put(SyncStatus.BATTERY_LOW, "battery_low");
        trackStatusType.put(SyncStatus.DISCONNECTED, "disconnected");
    }
}
