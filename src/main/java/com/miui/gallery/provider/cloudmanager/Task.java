/*
 * Base for work run against the gallery database with a MediaManager. Subclasses implement run and
 * can use the helpers to detect a path on read-only secondary storage.
 */
package com.miui.gallery.provider.cloudmanager;

import android.content.Context;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.storage.StorageManager;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.StorageUtils;

public abstract class Task {
    public Context mContext;

    public Task(Context context) {
        mContext = context;
    }

    /** Runs the task on the gallery's writable database. */
    public abstract void run(SupportSQLiteDatabase database, MediaManager mediaManager) throws Exception;

    public final boolean isReadOnly(String path) {
        // False for a null or empty path; true only when the path is on secondary storage that is
        // reported read-only.
        return !TextUtils.isEmpty(path) && StorageUtils.isInSecondaryStorage(path)
                && StorageManager.getInstance().isSecondaryStorageReadOnly();
    }

    public final boolean checkSdCardReadOnly(String path) {
        // The check applies only on international builds; elsewhere this always returns false.
        if (BaseBuildUtil.isInternational() && isReadOnly(path)) {
            return true;
        } else {
            return false;
        }
    }
}
