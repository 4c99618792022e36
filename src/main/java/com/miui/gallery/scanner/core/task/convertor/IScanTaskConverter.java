/*
 * Contract for converters: implementations override convert for an eager list or convertFlow for
 * an Observable stream. The defaults return an empty list and null.
 */
package com.miui.gallery.scanner.core.task.convertor;

import com.miui.gallery.scanner.core.task.BaseScanTask;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;

/**
 * 扫描任务转换器
 *
 *
 */
public interface IScanTaskConverter<TASK extends BaseScanTask> {
    default List<TASK> convert(List<Throwable> errors) {
        return Collections.emptyList();
    }

    default Observable<TASK> convertFlow(List<Throwable> errors) {
        return null;
    }
}
