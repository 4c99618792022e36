package com.miui.gallery.base.syncresult;

/** One sync request that RetryRequestHelper may run again: its identifier (for the log) and the run. */
public interface SyncTask<T> {
    String getIdentifier();

    GallerySyncResult<T> run() throws Exception;
}
