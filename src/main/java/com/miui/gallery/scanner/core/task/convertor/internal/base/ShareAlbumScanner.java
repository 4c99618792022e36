/*
 * Yields one ScanShareAlbumsTask with the factory config for scene code 14, but only while two
 * stored preference flags allow it. Otherwise it returns null rather than an empty array, so
 * callers must check for null before iterating.
 */
package com.miui.gallery.scanner.core.task.convertor.internal.base;

import android.content.Context;

import com.miui.gallery.scanner.core.task.ScanTaskConfigFactory;
import com.miui.gallery.scanner.core.task.semi.ScanShareAlbumsTask;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;
import com.miui.gallery.util.deprecated.Preference;

public class ShareAlbumScanner implements IScanner {
    @Override
    public SemiScanTask[] createTasks(Context context) {
        // 首次同步完成且共享相册图片未扫描时才创建任务
        if (!Preference.sIsFirstSynced() || Preference.sIsShareImageScanned()) {
            return null;
        }
        return new SemiScanTask[]{ new ScanShareAlbumsTask(context, ScanTaskConfigFactory.get(14))};
    }
}
