/*
 * Contract for producers that, given a Context, return the semi scan tasks to run, or null when
 * there are none.
 */
package com.miui.gallery.scanner.core.task.convertor.internal.base;

import android.content.Context;

import com.miui.gallery.scanner.core.task.semi.SemiScanTask;

public interface IScanner {

    /**
     * 创建扫描任务，多个扫描动作封装为一个任务数组，可能返回null
     */
    SemiScanTask[] createTasks(Context context);
}
