/*
 * Scans one external path for trash handling. The path, MIME type and bundle are handed to an
 * ExternalScanTrashTaskConverter, and the run is passed on to RawScanTask once the MediaStore
 * gallery-scan preference has been set.
 */
package com.miui.gallery.scanner.core.task.raw;

import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.ExternalScanTrashTaskConverter;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;
import com.miui.gallery.util.deprecated.Preference;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;

public class ExternalScanTrashTask extends RawScanTask {
    public final String mPath;

    public ExternalScanTrashTask(Context context, String path, String mimeType, Bundle outerBundle, ScanTaskConfig config) {
        super(context, config);
        this.mPath = path;
        this.mRawScanTaskConverter = new ExternalScanTrashTaskConverter(context, path, mimeType, outerBundle, config);
    }

    @Override
    public List<SemiScanTask> doRun(ThreadPool.JobContext jc, List<Throwable> out) {
        // The preference is set only when it is not set yet; the parent run follows either way.
        if (!Preference.sIsMediaStoreSupportGalleryScan()) {
            DefaultLogger.d(ExternalScanTrashTask.class.getSimpleName(), "Check Is MediaStore Support GalleryScan");
            Preference.sSetMediaStoreSupportGalleryScan();
        }
        return super.doRun(jc, out);
    }

    @Override
    public boolean equals(Object obj) {
        // Paths are compared ignoring case, so tasks for /DCIM/a.jpg and /dcim/A.JPG count as
        // equal.
        return obj instanceof ExternalScanTrashTask
                && ((ExternalScanTrashTask) obj).mPath.equalsIgnoreCase(mPath)
                && super.equals(obj);
    }

    @Override
    public String toString() {
        return String.format("-%s %s", getClass().getSimpleName(), mPath);
    }
}
