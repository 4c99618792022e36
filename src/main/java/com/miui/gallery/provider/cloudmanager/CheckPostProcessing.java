package com.miui.gallery.provider.cloudmanager;

import android.content.Context;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.processing.ProcessingMediaHelper;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Checks whether a media's file is still being post-processed by the camera (a processing media): such a file
 * must not be moved, copied or hidden yet. {@link #run} answers {@link #RESULT_IN_PROCESSING} for one, else
 * {@link #VERIFY_PASSED}. Written from its callers (the add-to-album tasks and the add-to-secret method).
 */
public class CheckPostProcessing extends CursorTask2 {
    private static final String TAG = "CheckPostProcessing";
    /** The answer for a file that the camera is still processing. */
    public static final long RESULT_IN_PROCESSING = -111L;

    private final String mPath;

    public CheckPostProcessing(Context context, String path) {
        super(context, null);
        mPath = path;
    }

    /** Only the check: nothing to prepare or execute, and nothing that fails otherwise. */
    @Override
    public long run(SupportSQLiteDatabase db, MediaManager mediaManager) {
        return verify(db, mediaManager);
    }

    @Override
    public long verify(SupportSQLiteDatabase db, MediaManager mediaManager) {
        if (!TextUtils.isEmpty(mPath)
                && ProcessingMediaHelper.getInstance().getProcessingMediaPaths().contains(mPath)) {
            DefaultLogger.w(TAG, "%s is in processing", mPath);
            return RESULT_IN_PROCESSING;
        }
        return VERIFY_PASSED;
    }

    @Override
    public void doPrepare(SupportSQLiteDatabase db, MediaManager mediaManager) {
    }

    @Override
    public void postPrepare(SupportSQLiteDatabase db, MediaManager mediaManager) {
    }

    @Override
    public long execute(SupportSQLiteDatabase db, MediaManager mediaManager) {
        return VERIFY_PASSED;
    }
}
