package com.miui.gallery.provider.cloudmanager.handleFile;

import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.trash.SaveToTrashUtils;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.trash.TrashManager;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;

/** What follows the cloud manager's file operations: the media lists read again, the changes synced. */
public class FileHandleManager {
    /** The media changed: the lists over the media URIs read them again. */
    public static void notifyRefreshMediaManager() {
        GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(GalleryContract.Media.URI, null);
    }

    /** A sync of the changed media (nothing happens without an account). */
    public static void requestSync(Context context) {
        SyncUtil.requestSync(context);
    }

    /**
     * Keeps a file that another app deleted in the trash bin (the scanner's trash scan): an item without a trash
     * file gets one, the file itself moved into the trash folder while it is still there, else the hidden copy
     * (".name") that the trash folder holds of it; then the item is saved with its trash file's size. The arguments
     * that the scanner gives as null are not read.
     *
     * @return false when there is no file to keep
     */
    public static boolean deleteFileToTrashFromExternal(Context context, Object image, long cloudId, TrashBinItem item,
            Object record, int deleteFrom, String filePath, Object extra, int reason, String operatorPackageName) {
        String trashFilePath = item.getTrashFilePath();
        if (TextUtils.isEmpty(trashFilePath)) {
            String hiddenCopy = BaseFileUtils.concat(TrashManager.getTrashBinPath(), "." + item.getFileName());
            if (new File(filePath).isFile()) {
                trashFilePath = TrashManager.moveFileToTrash(filePath, reason, operatorPackageName, true);
            } else if (new File(hiddenCopy).isFile()) {
                trashFilePath = hiddenCopy;
            }
            if (TextUtils.isEmpty(trashFilePath)) {
                DefaultLogger.w("FileHandleManager", "deleteFileToTrashFromExternal: no file for %s (from %d)", filePath, deleteFrom);
                return false;
            }
            item.setTrashFilePath(trashFilePath);
            item.setSize(new File(trashFilePath).length());
        }
        item.setInvokerTag(operatorPackageName);
        return SaveToTrashUtils.saveToTrashDB(item);
    }
}
