/*
 * Maps an operation type to the file task that handles it. It returns null for a null info and for
 * any type without a case, so callers must handle a null task.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;

public class RemarkFileTaskFactory {
    public static BaseRemarkFileTask createRemarkFileTask(IRemarkInfo remarkInfo) {
        if (remarkInfo == null) return null;
        // Each listed type gets a new task built from the same info object.
        switch (remarkInfo.getOperationType()) {
            case MOVE:
                return new MoveRemarkFileTask(remarkInfo);
            case COPY:
                return new CopyRemarkFileTask(remarkInfo);
            case DELETE:
                return new DeleteRemarkFileTask(remarkInfo);
            case RECOVERY:
                return new RecoveryRemarkFileTask(remarkInfo);
            case PURGE:
                return new PurgeRemarkFileTask(remarkInfo);
            case CLEAN_LOCAL:
                return new CleanLocalRemarkFileTask(remarkInfo);
        }
        return null;
    }
}
