package com.miui.gallery.provider.cloudmanager;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;

import java.util.ArrayList;

/**
 * A cloud manager task on one item: {@link #run} verifies it, prepares it and executes it on the
 * gallery's writable database. Written from its subclasses (the recovery by id tasks, the rename
 * task's data provider). Unlike {@link Task}, whose run answers nothing, its run answers the
 * item's result.
 */
public abstract class CursorTask2 {
    /** What {@link #verify} answers when the item may go on. */
    public static final long VERIFY_PASSED = -1L;

    public final Context mContext;
    /** The ids that the task works on together (may be null). */
    public final ArrayList<Long> mToExecuteList;

    public CursorTask2(Context context, ArrayList<Long> toExecuteList) {
        mContext = context;
        mToExecuteList = toExecuteList;
    }

    /**
     * Runs the task: a verify answer other than {@link #VERIFY_PASSED} (an error code) is the
     * result; else it prepares and executes.
     *
     * @return the item's result: its id on success, a negative error code otherwise
     */
    public long run(SupportSQLiteDatabase db, MediaManager mediaManager) throws Exception {
        long verified = verify(db, mediaManager);
        if (verified != VERIFY_PASSED) {
            return verified;
        }
        doPrepare(db, mediaManager);
        postPrepare(db, mediaManager);
        return execute(db, mediaManager);
    }

    /** @return {@link #VERIFY_PASSED}, or the error code that ends the task */
    public abstract long verify(SupportSQLiteDatabase db, MediaManager mediaManager) throws Exception;

    public abstract void doPrepare(SupportSQLiteDatabase db, MediaManager mediaManager);

    public abstract void postPrepare(SupportSQLiteDatabase db, MediaManager mediaManager)
            throws StoragePermissionMissingException;

    public abstract long execute(SupportSQLiteDatabase db, MediaManager mediaManager);
}
