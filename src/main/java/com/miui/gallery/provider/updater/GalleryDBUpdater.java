/*
 * Base for one database upgrade step: callers go through the final update, which runs the
 * subclass's doUpdate and turns any Throwable into a logged failure result instead of letting it
 * escape.
 */
package com.miui.gallery.provider.updater;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.util.logger.DefaultLogger;

public abstract class GalleryDBUpdater {
    /**
     * doUpdate wrapper will ignored all errors
     */
    public final UpdateResult update(SupportSQLiteDatabase db, UpdateResult updateResult) {
        try {
            return doUpdate(db, updateResult);
        } catch (Throwable e) {
            DefaultLogger.e("GalleryDBUpdater", "[%s] failed since %s.", getClass().getSimpleName(), e.getMessage());
            return new UpdateResult.Builder().success(false).build();
        }
    }

    /**
     * Accepts every version unless a subclass overrides it.
     */
    public boolean handle(int version) {
        return true;
    }

    public abstract UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult updateResult);
}
