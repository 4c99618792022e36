/*
 * Writes one FileHandleRecord row per file operation through GalleryEntityManager. Each public
 * record method picks a HandleType and passes its paths, invoker tag and three ids to the private
 * record method, which stores the type both as a number and as a name. Single-path operations
 * leave the target path null. A failed insert is only logged, and no result reaches the caller, so
 * callers can't tell whether a record was kept.
 */
package com.miui.gallery.util;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleRecord;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Keeps a record of each file operation the gallery performs (in the entity database), so that a lost
 * or moved photo can be traced back to the operation and the code path (invoker tag) that touched it.
 */
public class FileHandleRecordHelper {
    private static final String TAG = "FileHandleRecordHelper";

    /**
     * Rows keep both value() and typeName(), so renaming a constant changes the name written for
     * later operations, and reordering constants changes their numbers.
     */
    public enum HandleType {
        DELETE,
        HANDLE_Purge,
        HANDLE_PURGE_FORCE_LOCAL,
        HANDLE_RECOVERY,
        HANDLE_ADD_FAVORIATE,
        HANDLE_REMOVE_FAVORIATE,
        HANDLE_REPLACE_FAVORIATE,
        HANDLE_MOVE,
        HANDLE_COPY,
        HANDLE_DIRTY,
        DATA_CALIBRATION,
        ACCOUNT_RESET_CLOUD,
        ACCOUNT_RESET_TRASH,
        REMARK_UPDATE;

        /**
         * The stored code is the ordinal, so DELETE is 0, HANDLE_MOVE is 7 and REMARK_UPDATE is
         * 13. Inserting or moving a constant before others shifts the codes of every constant
         * after it, so rows already written no longer match; adding one at the end keeps them.
         */
        public int value() {
            return ordinal();
        }

        public String typeName() {
            return name();
        }
    }

    /** The invoker chain: {@code outer->inner}. */
    public static String appendInvokerTag(String outer, String inner) {
        // Nested calls build a chain: appendInvokerTag(appendInvokerTag("A", "B"), "C") gives
        // "A->B->C". A null part becomes the text "null" through string concatenation.
        return outer + "->" + inner;
    }

    private static void record(HandleType type, String fromPath, String filePath, String invokerTag,
            long cloudId, long trashId, long mediaStoreFileId) {
        FileHandleRecord record = new FileHandleRecord();
        record.setTag(invokerTag);
        record.setFromPath(fromPath);
        record.setFilePath(filePath);
        record.setCloudId(cloudId);
        record.setTrashId(trashId);
        record.setMediaStoreFileId(mediaStoreFileId);
        record.setHandleType(type.value());
        record.setHandleTypeName(type.typeName());
        // An insert result of -1 counts as failure. It is logged with the type, source path and
        // tag, and nothing is thrown.
        if (GalleryEntityManager.getInstance().insert(record) == -1) {
            DefaultLogger.w(TAG, "record %s of %s by %s failed", type, fromPath, invokerTag);
        }
    }

    /** A file deleted that no cloud, trash or MediaStore row stands for. */
    public static void recordFileDelete(String path, String invokerTag) {
        recordFileDelete(path, invokerTag, 0L, 0L, 0L);
    }

    public static void recordFileDelete(String path, String invokerTag, long cloudId, long trashId, long mediaStoreFileId) {
        record(HandleType.DELETE, path, null, invokerTag, cloudId, trashId, mediaStoreFileId);
    }

    public static void recordFilePurge(String path, String invokerTag, long cloudId, long trashId, long mediaStoreFileId) {
        record(HandleType.HANDLE_Purge, path, null, invokerTag, cloudId, trashId, mediaStoreFileId);
    }

    public static void recordFileRecovery(String fromPath, String toPath, String invokerTag, long cloudId, long trashId, long mediaStoreFileId) {
        record(HandleType.HANDLE_RECOVERY, fromPath, toPath, invokerTag, cloudId, trashId, mediaStoreFileId);
    }

    public static void recordHandleAddFavoriate(String path, String invokerTag, long cloudId, long trashId, long mediaStoreFileId) {
        record(HandleType.HANDLE_ADD_FAVORIATE, path, null, invokerTag, cloudId, trashId, mediaStoreFileId);
    }

    public static void recordHandleRemoveFavoriate(String path, String invokerTag, long cloudId, long trashId, long mediaStoreFileId) {
        record(HandleType.HANDLE_REMOVE_FAVORIATE, path, null, invokerTag, cloudId, trashId, mediaStoreFileId);
    }

    /** The favorite moved from the row {@code oldId} to {@code newId}. */
    public static void recordHandleReplaceFavoriate(String path, String invokerTag, long newId, long oldId, long mediaStoreFileId) {
        // The new row id goes into the cloud id column and the old one into the trash id column,
        // so REPLACE rows must be read that way.
        record(HandleType.HANDLE_REPLACE_FAVORIATE, path, null, invokerTag, newId, oldId, mediaStoreFileId);
    }

    public static void recordFileMove(String fromPath, String toPath, String invokerTag, long cloudId, long localId, long mediaStoreFileId) {
        // The local id fills the trash id column. Copy rows below do the same.
        record(HandleType.HANDLE_MOVE, fromPath, toPath, invokerTag, cloudId, localId, mediaStoreFileId);
    }

    public static void recordFileCopy(String fromPath, String toPath, String invokerTag, long cloudId, long localId, long mediaStoreFileId) {
        record(HandleType.HANDLE_COPY, fromPath, toPath, invokerTag, cloudId, localId, mediaStoreFileId);
    }
}
