/*
 * Holds a constructor that discards all of its arguments and a run method that returns 0 without
 * using the database or the media cache.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.local;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;

import java.util.ArrayList;

public class DeleteFile {
    public DeleteFile(Context context, ArrayList<Long> ids, long id, int deleteReason, SupportSQLiteDatabase supportSQLiteDatabase) {
    }

    public final long run(SupportSQLiteDatabase supportSQLiteDatabase, MediaManager mediaManager) throws Exception {
        return 0L;
    }
}
