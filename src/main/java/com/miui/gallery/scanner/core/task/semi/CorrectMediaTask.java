package com.miui.gallery.scanner.core.task.semi;

import android.content.Context;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.IScanTaskConverter;
import com.miui.gallery.scanner.core.task.eventual.EventualScanTask;
import com.miui.gallery.scanner.core.task.eventual.scansinglefile.ScanSingleFileTask;
import com.miui.gallery.util.SafeDBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings the media rows in line with their files: each row that is not deleted (localFlag 2) and names a local
 * file that is there is scanned again, so that a file changed since its scan gets its values anew.
 */
public class CorrectMediaTask extends SemiScanTask {
    private static final String[] PROJECTION = {"_id", "localFile"};
    private static final String SELECTION = "localFile NOT NULL AND localFile != '' AND (localFlag IS NULL OR localFlag != 2)";

    public CorrectMediaTask(Context context, ScanTaskConfig config) {
        super(context, config);
        mSemiScanTaskConverter = new IScanTaskConverter<EventualScanTask>() {
            @Override
            public List<EventualScanTask> convert(List<Throwable> errors) {
                List<EventualScanTask> tasks = SafeDBUtil.safeQuery(mContext, GalleryContract.Cloud.CLOUD_URI,
                        PROJECTION, SELECTION, null, null, cursor -> {
                            List<EventualScanTask> found = new ArrayList<>();
                            while (cursor != null && cursor.moveToNext()) {
                                File file = new File(cursor.getString(1));
                                if (file.isFile()) {
                                    found.add(new ScanSingleFileTask(mContext, file.toPath(), mConfig, cursor.getLong(0)));
                                }
                            }
                            return found;
                        });
                return tasks == null ? new ArrayList<>() : tasks;
            }
        };
    }
}
