/*
 * Inserts a batch of file handle records into the entity database in one transaction, through one
 * shared instance; a list that BaseMiscUtil.isValid rejects returns at once.
 */
package com.miui.gallery.provider.cloudmanager.handleFile;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.EntityTransaction;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;

/** Saves the file handle records of the cloud manager's remark queue (the entity database's record table). */
public class FileHandleRecorder {
    private static final String TAG = "FileHandleRecorder";
    private static final FileHandleRecorder INSTANCE = new FileHandleRecorder();

    public static FileHandleRecorder getInstance() {
        return INSTANCE;
    }

    /** Saves these records together. */
    public void recordFileHandleBatch(List<FileHandleRecord> records) {
        if (!BaseMiscUtil.isValid(records)) {
            return;
        }
        EntityTransaction transaction = GalleryEntityManager.getInstance().getTransaction();
        try {
            transaction.begin();
            for (FileHandleRecord record : records) {
                GalleryEntityManager.getInstance().insert(record);
            }
            // Commit runs only after every insert has succeeded; an exception in any insert skips
            // it.
            transaction.commit();
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the caller gets no sign of failure.
            DefaultLogger.e(TAG, "recordFileHandleBatch => %s", e.getMessage());
        } finally {
            // end runs after both commit and failure, closing the transaction that begin opened.
            transaction.end();
        }
    }
}
