package com.miui.gallery.sdk.uploadstatus;

import com.miui.gallery.sdk.SyncStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The upload states of the items that the cloud uploader has queued. No uploader runs in this build (the cloud
 * service is not part of it), so an item that was never queued has no state and {@link #getUploadStatus} gives
 * null for it, which its callers read as "not uploading".
 */
public class UploadStatusProxy {
    private final Map<UploadStatusItem, SyncStatus> mStatus = new ConcurrentHashMap<>();

    public SyncItem getUploadStatus(UploadStatusItem item) {
        SyncStatus status = mStatus.get(item);
        return status == null ? null : new SyncItem(item, status);
    }
}
