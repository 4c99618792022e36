/*
 * Finds shared images whose rows have no local file yet (serverType 1 or 2) and whose file lies in
 * the sharer download folder of primary storage, and makes one ScanShareImageTask for each,
 * carrying the row's localGroupId. The converter runs one query and returns the whole list at
 * once. The manager then runs the tasks and calls doOnAllChildrenTaskDone, which marks the share
 * images as scanned unless the task was cancelled.
 */
package com.miui.gallery.scanner.core.task.semi;

import android.content.Context;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.model.ShareAlbumEntry;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.IScanTaskConverter;
import com.miui.gallery.scanner.core.task.eventual.EventualScanTask;
import com.miui.gallery.scanner.core.task.eventual.ScanShareImageTask;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StorageUtil;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.deprecated.Preference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The shared albums' part of the classical scan, once after the first sync (ShareAlbumScanner): each shared image
 * that has no local file yet and whose file lies in the sharer folder is scanned into its shareImage row
 * (ScanShareImageTask); then the share images count as scanned.
 */
public class ScanShareAlbumsTask extends SemiScanTask {
    private static final String[] PROJECTION = {"fileName", "localGroupId"};
    private static final String SELECTION = "serverType IN (1,2) AND (localFile IS NULL OR localFile = '')";

    public ScanShareAlbumsTask(Context context, ScanTaskConfig config) {
        super(context, config);
        mSemiScanTaskConverter = new IScanTaskConverter<EventualScanTask>() {
            @Override
            public List<EventualScanTask> convert(List<Throwable> errors) {
                // The folder is resolved once for each convert, before the query, and each row's
                // fileName is joined onto it.
                File folder = new File(StorageUtils.getPathInPrimaryStorage(StorageUtil.CLOUD_SHARER_DOWNLOAD_FOLDER));
                List<EventualScanTask> tasks = SafeDBUtil.safeQuery(mContext, GalleryContract.ShareImage.SHARE_URI,
                        PROJECTION, SELECTION, null, null, cursor -> {
                            List<EventualScanTask> found = new ArrayList<>();
                            // A null cursor is taken as no rows.
                            while (cursor != null && cursor.moveToNext()) {
                                File file = new File(folder, cursor.getString(0));
                                // A row whose file is not on disk, or is a folder, gets no task.
                                if (file.isFile()) {
                                    found.add(new ScanShareImageTask(mContext, mConfig, file.toPath(),
                                            new ShareAlbumEntry(cursor.getLong(1))));
                                }
                            }
                            return found;
                        });
                // When safeQuery answers null, an empty list goes back instead.
                return tasks == null ? new ArrayList<>() : tasks;
            }
        };
    }

    @Override
    public void doOnAllChildrenTaskDone() {
        super.doOnAllChildrenTaskDone();
        // After a cancel the flag stays unset, so the share images do not count as scanned.
        if (!isCancelled()) {
            Preference.sSetShareImageScanned();
        }
    }
}
