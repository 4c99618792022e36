package com.miui.gallery.scanner.core.task.semi;

import android.content.Context;

import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.ScanTrashAlbumTaskConverter;

/** The trash album's part of the classical scan: one CleanTrashFileTask (ScanTrashAlbumTaskConverter). */
public class ScanTrashAlbumTask extends SemiScanTask {
    public ScanTrashAlbumTask(Context context, ScanTaskConfig config) {
        super(context, config);
        mSemiScanTaskConverter = new ScanTrashAlbumTaskConverter(context, this);
    }
}
