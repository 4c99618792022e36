/*
 * A scan task that, before it runs, cancels every task held by its manager; it reuses
 * InternalScanTask's setup and is identified by its ScanRequest and scene code.
 */
package com.miui.gallery.scanner.core.task.raw;

import android.content.Context;

import com.miui.gallery.scanner.core.ScanRequest;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.manager.BaseScanTaskManager;

public class CancelAllScanTask extends InternalScanTask {
    /**
     * This is its own copy of the request, set alongside the one passed to the parent constructor;
     * equals, hashCode and getScanRequest read this copy.
     */
    public ScanRequest mScanRequest;

    public CancelAllScanTask(Context context, ScanRequest request, ScanTaskConfig config) {
        super(context, request, config);
        mScanRequest = request;
    }

    @Override
    public boolean beforeRun(BaseScanTaskManager taskManager) {
        taskManager.cancelAll();
        return true;
    }

    @Override
    public ScanRequest getScanRequest() {
        return mScanRequest;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CancelAllScanTask
                && (mScanRequest.equals(((CancelAllScanTask) obj).mScanRequest))
                && super.equals(obj);
    }

    @Override
    public int hashCode() {
        // A null request starts from 17, otherwise from 527 plus the request's hash; for example,
        // a request hash of 3 gives 530 * 31 = 16430, and the parent's hash is added to that.
        return (mScanRequest == null ? 17 : (527 + mScanRequest.hashCode())) * 31 + super.hashCode();
    }

    @Override
    public String toString() {
        return String.format("-%s %s", getClass().getSimpleName(), getConfig().getSceneCode());
    }
}
