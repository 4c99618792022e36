package com.miui.gallery.sdk;

/**
 * The state of one item in the cloud SDK's upload or download queue (written from its callers: the download
 * status and the pickers' upload check). STATUS_INIT and STATUS_INTERRUPT are the states of an item that is
 * still on its way.
 */
public enum SyncStatus {
    STATUS_NONE,
    STATUS_INIT,
    STATUS_INTERRUPT,
    STATUS_SUCCESS,
    STATUS_CANCELLED
}
