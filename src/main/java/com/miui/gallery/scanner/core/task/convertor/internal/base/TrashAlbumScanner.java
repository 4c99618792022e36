package com.miui.gallery.scanner.core.task.convertor.internal.base;

import android.content.Context;

import com.miui.gallery.scanner.core.task.ScanTaskConfigFactory;
import com.miui.gallery.scanner.core.task.semi.ScanTrashAlbumTask;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;

/** The classical scan's trash album task (scene 23): the trash's rows without a file, and the expired ones, go. */
public class TrashAlbumScanner implements IScanner {
    @Override
    public SemiScanTask[] createTasks(Context context) {
        return new SemiScanTask[]{new ScanTrashAlbumTask(context, ScanTaskConfigFactory.get(23))};
    }
}
