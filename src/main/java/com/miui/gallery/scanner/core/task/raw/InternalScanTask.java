/*
 * A raw scan task keyed by a ScanRequest; an InternalScanTaskConverter built with a reference to
 * this task turns its work into semi tasks.
 */
package com.miui.gallery.scanner.core.task.raw;

import android.content.Context;

import com.miui.gallery.scanner.core.ScanRequest;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.internal.InternalScanTaskConverter;

public class InternalScanTask extends RawScanTask {
    public ScanRequest mScanRequest;

    public InternalScanTask(Context context, ScanRequest request, ScanTaskConfig config) {
        super(context, config);
        mScanRequest = request;
        mRawScanTaskConverter = new InternalScanTaskConverter(mContext, this);
    }

    public ScanRequest getScanRequest() {
        return mScanRequest;
    }

    @Override
    public boolean equals(Object obj) {
        // Two tasks match only when their requests are equal and the parent's equality check also
        // holds.
        return obj instanceof InternalScanTask
                && (mScanRequest.equals(((InternalScanTask) obj).mScanRequest))
                && super.equals(obj);
    }

    @Override
    public int hashCode() {
        // This follows the same scheme as the other request-keyed tasks: a null request gives 17 *
        // 31 = 527, plus the parent's hash.
        return (mScanRequest == null ? 17 : (527 + mScanRequest.hashCode())) * 31 + super.hashCode();
    }

    @Override
    public String toString() {
        return String.format("-%s %s", getClass().getSimpleName(), getConfig().getSceneCode());
    }
}
