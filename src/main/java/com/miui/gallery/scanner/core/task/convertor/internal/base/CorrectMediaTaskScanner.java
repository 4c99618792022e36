/*
 * Supplies one CorrectMediaTask whose config comes from the factory for scene code 21, independent
 * of any request; it never returns null or an empty array.
 */
package com.miui.gallery.scanner.core.task.convertor.internal.base;

import android.content.Context;

import com.miui.gallery.scanner.core.task.ScanTaskConfigFactory;
import com.miui.gallery.scanner.core.task.semi.CorrectMediaTask;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;

public class CorrectMediaTaskScanner implements IScanner {
    @Override
    public SemiScanTask[] createTasks(Context context) {
        return new SemiScanTask[] {new CorrectMediaTask(context, ScanTaskConfigFactory.get(21))};
    }
}
