/*
 * Scans one file that belongs to a shared album by handing the path, the share album entry and the
 * task config to the config's scanner, and returns that scanner's result unchanged.
 */
package com.miui.gallery.scanner.core.task.eventual;

import android.content.Context;

import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.scanner.core.model.ShareAlbumEntry;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;

import java.nio.file.Path;
import java.util.List;

public class ScanShareImageTask extends EventualScanTask {
    public ShareAlbumEntry mShareAlbumEntry;

    public ScanShareImageTask(Context context, ScanTaskConfig config, Path path, ShareAlbumEntry shareAlbumEntry) {
        super(context, config, path);
        mShareAlbumEntry = shareAlbumEntry;
    }

    @Override
    public ScanResult doRun(ThreadPool.JobContext jc, List<Throwable> errors) {
        return getConfig().getScanner().scanFile(mContext, mPath, mShareAlbumEntry, mConfig);
    }

    @Override
    public boolean equals(Object obj) {
        // Every ScanShareImageTask equals every other one, whatever its path or entry, which
        // matches the constant hash code below.
        return obj instanceof ScanShareImageTask;
    }

    @Override
    public int hashCode() {
        return -35121058;
    }
}
