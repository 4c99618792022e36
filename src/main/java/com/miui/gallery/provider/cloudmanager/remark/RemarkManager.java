package com.miui.gallery.provider.cloudmanager.remark;

/**
 * The cloud manager's remarks: the file operations (move, copy, delete, recovery, purge) that the cloud manager
 * recorded for media and still has to carry out on their files. One per process. Only the instance is written so
 * far (the Google sync's first clean takes it before it saves the local data); the remark calls of the cloud
 * manager's tasks (remarkMediaId, the user-operation marks, ...) come with those tasks.
 */
public class RemarkManager {
    private static volatile RemarkManager sInstance;

    private RemarkManager() {
    }

    public static RemarkManager getInstance() {
        if (sInstance == null) {
            synchronized (RemarkManager.class) {
                if (sInstance == null) {
                    sInstance = new RemarkManager();
                }
            }
        }
        return sInstance;
    }
}
