package com.miui.gallery.base.syncresult;

/**
 * How a sync runs (written from its callers): a normal sync, one that goes on over mobile data, or one that goes
 * on in spite of the power state.
 */
public enum SyncType {
    NORMAL,
    GPRS_FORCE,
    POWER_FORCE
}
