/*
 * Always yields one ScanLocalSecretTask for a fixed folder under primary storage, using the
 * factory config for scene code 25 and a last argument of 0. This matches what
 * InternalScanTaskConverter builds for that scene code.
 */
package com.miui.gallery.scanner.core.task.convertor.internal.base;

import android.content.Context;

import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.ScanTaskConfigFactory;
import com.miui.gallery.scanner.core.task.semi.ScanLocalSecretTask;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;
import com.miui.gallery.util.StorageUtils;

public class SecretItemScanner implements IScanner {

    @Override
    public SemiScanTask[] createTasks(Context context) {
        String path = StorageUtils.getFilePathUnder(StorageUtils.getPrimaryStoragePath(),
                "MIUI/Gallery/cloud/secretAlbum");
        ScanTaskConfig config = ScanTaskConfigFactory.get(25);
        return new SemiScanTask[]{ScanLocalSecretTask.create(context, path, config, 0L)};
    }
}
