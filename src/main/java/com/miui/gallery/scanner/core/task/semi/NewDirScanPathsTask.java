package com.miui.gallery.scanner.core.task.semi;

import android.content.Context;

import com.miui.gallery.scanner.core.task.ScanTaskConfig;

import java.util.Collections;

/**
 * A folder that holds several of the files that MediaStore reports new and is no album yet (FasterScanner): the
 * whole folder is scanned, under the tag of the list that its files come from.
 */
public class NewDirScanPathsTask extends ScanPathsTask {
    public final String mTag;

    private NewDirScanPathsTask(Context context, String dir, ScanTaskConfig config, String tag) {
        super(context, Collections.singletonList(dir), config);
        mTag = tag;
    }

    public static NewDirScanPathsTask create(Context context, String dir, ScanTaskConfig config, String tag) {
        return new NewDirScanPathsTask(context, dir, config, tag);
    }

    @Override
    public String toString() {
        return String.format("-%s %s %s", getClass().getSimpleName(), mTag, mPaths);
    }
}
