package com.miui.gallery.base.syncstate;

/**
 * The states of a cloud backup as the sync bar and the text lines show them (TextLinkPriority keys its display
 * priorities by their names).
 */
public enum SyncStatus {
    SYNC_PENDING,
    SYNCING,
    SYNCING_METADATA,
    SYNC_META_PENDING,
    SYNCED,
    SYNC_PAUSE,
    SYNCED_WITH_OVERSIZED_FILE,
    NO_ACCOUNT,
    MASTER_SYNC_OFF,
    SYNC_OFF,
    CTA_NOT_ALLOW,
    MI_MOVER_RUNNING,
    DISCONNECTED,
    NO_WIFI,
    BATTERY_LOW,
    SYSTEM_SPACE_LOW,
    CLOUD_SPACE_FULL,
    SYNC_ERROR,
    UNKNOWN_ERROR,
    EXCEPTED_ERROR,
    CLEAN_THUMBNAILS_FINISH,
    UNAVAILABLE
}
