package com.miui.gallery.scanner.core.task.convertor.internal.base;

import android.content.Context;

import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.scanner.core.task.ScanTaskConfigFactory;
import com.miui.gallery.scanner.core.task.semi.ScanFileToTrashTask;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;
import com.miui.gallery.trash.TrashManager;

import java.io.File;

/**
 * On a cold start of a gallery installed anew, the files that the global trash folder holds become trash rows
 * (scene 24, ScanTrashImageTask); nothing while the gallery is not a first install or there is no trash folder.
 */
public class TrashBinItemScanner implements IScanner {
    @Override
    public SemiScanTask[] createTasks(Context context) {
        String trashPath = TrashManager.getTrashBinPath();
        if (!GalleryPreferences.MediaScanner.isFirstInstallGallery() || trashPath == null
                || !new File(trashPath).isDirectory()) {
            return null;
        }
        return new SemiScanTask[]{ScanFileToTrashTask.create(context, trashPath, ScanTaskConfigFactory.get(24), null)};
    }
}
