package com.miui.gallery.sync.google.utils;

import java.util.List;

/**
 * Stand-in for the gallery's Google Photos sync entry (the full GoogleSyncUtil.kt under src/main/java stays
 * left out: it needs the Google Photos backup SDK, the sync works, receivers and repository, which this build
 * does not have). The sync is off here, so every member answers as the full one does while backup is off:
 * checkBackupStatus() is false, the push requests return without scheduling a work, and purgeDelete tells its
 * listener "backup is off". Only the members that the cloud manager's tasks call.
 */
public final class GoogleSyncUtil {
    public static final GoogleSyncUtil INSTANCE = new GoogleSyncUtil();

    private GoogleSyncUtil() {
    }

    public interface PurgedCallBackListener {
        void onCallSuccess(Boolean isPurgedSuccess);

        void onCallFail(String message);
    }

    /** Whether the Google Photos backup is connected and on: never, without the sync part. */
    public boolean checkBackupStatus() {
        return false;
    }

    /** Logs an impression with the Google Photos library; there is none here, so nothing is logged. */
    public void glLogImpression() {
    }

    /** The full object's requestFavorite(ids) with its default isPersistent = true, as its Kotlin callers write it. */
    public static void requestFavorite(List<String> mediaIdList) {
        INSTANCE.requestFavorite(mediaIdList, true);
    }

    public void requestFavorite(List<String> mediaIdList, boolean isPersistent) {
        if (!checkBackupStatus()) {
            return;
        }
    }

    public void requestUnFavorite(List<String> mediaIdList, boolean isPersistentWork) {
        if (!checkBackupStatus()) {
            return;
        }
    }

    public void requestMoveToTrash(List<String> mediaIdList) {
        if (!checkBackupStatus()) {
            return;
        }
    }

    public void requestPurge(List<Long> mediaIdAndTypeList, List<String> mediaIdList) {
        if (!checkBackupStatus()) {
            return;
        }
    }

    public void restoreFromTrash(List<String> mediaIdList) {
        if (!checkBackupStatus()) {
            return;
        }
    }

    public void purgeDelete(List<String> mediaIdList, PurgedCallBackListener purgedCallBackListener) {
        if (!checkBackupStatus()) {
            if (purgedCallBackListener != null) {
                purgedCallBackListener.onCallFail("backup is off");
            }
        }
    }
}
