package com.miui.gallery.scanner.core.task;

import com.miui.gallery.scanner.core.ScanContracts;

/** Told once when a scan task is done (finished or cancelled). */
public interface BaseScanTaskStateListener<T extends BaseScanTask> {
    void onDone(T task, ScanContracts.StatusReason statusReason);
}
