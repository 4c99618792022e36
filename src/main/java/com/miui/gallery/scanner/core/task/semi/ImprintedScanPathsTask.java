package com.miui.gallery.scanner.core.task.semi;

import android.content.Context;

import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.List;

/**
 * A paths task of the classical scan (FasterScanner): the files that MediaStore reports new, or the album folders,
 * under the tag of the list that they come from. A fast scan skips the files whose rows are up to date.
 */
public class ImprintedScanPathsTask extends ScanPathsTask {
    public final boolean mFast;
    public final String mTag;

    private ImprintedScanPathsTask(Context context, List<String> paths, boolean fast, ScanTaskConfig config, String tag) {
        super(context, paths, config);
        mFast = fast;
        mTag = tag;
    }

    /** No task (an empty array) when there is no path. */
    public static SemiScanTask[] create(Context context, List<String> paths, boolean fast, ScanTaskConfig config, String tag) {
        if (!BaseMiscUtil.isValid(paths)) {
            return new SemiScanTask[0];
        }
        return new SemiScanTask[]{new ImprintedScanPathsTask(context, paths, fast, config, tag)};
    }

    @Override
    public String toString() {
        return String.format("-%s %s %s", getClass().getSimpleName(), mTag, mPaths);
    }
}
