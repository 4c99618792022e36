package com.miui.gallery.sdk.uploadstatus;

/** The process's entry to the cloud SDK's upload state. */
public class SyncProxy {
    private static final SyncProxy INSTANCE = new SyncProxy();

    private final UploadStatusProxy mUploadStatusProxy = new UploadStatusProxy();

    public static SyncProxy getInstance() {
        return INSTANCE;
    }

    public UploadStatusProxy getUploadStatusProxy() {
        return mUploadStatusProxy;
    }
}
