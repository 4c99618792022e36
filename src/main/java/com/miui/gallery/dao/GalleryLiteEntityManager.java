package com.miui.gallery.dao;

import android.content.ContentValues;

import com.miui.gallery.dao.base.EntityTransaction;

/**
 * The light access to the app's entity database (gallery_sub.db) that the analysis results and the album
 * sharing state go through: its transactions are the entity database's, so that rows written through
 * GalleryEntityManager inside one commit together, and it updates the lite copy of a model's table (a table
 * named after the model class, e.g. Album) by plain ContentValues. A table that the database does not hold
 * updates nothing.
 */
public class GalleryLiteEntityManager {
    private static GalleryLiteEntityManager sInstance;

    public static synchronized GalleryLiteEntityManager getInstance() {
        if (sInstance == null) {
            sInstance = new GalleryLiteEntityManager();
        }
        return sInstance;
    }

    private GalleryLiteEntityManager() {
    }

    public EntityTransaction getTransaction() {
        return GalleryEntityManager.getInstance().getTransaction();
    }

    /** Updates the rows of the model's lite table; the count of rows changed. */
    public int update(Class<?> model, ContentValues values, String where, String[] whereArgs) {
        return GalleryEntityManager.getInstance().updateByTableName(model.getSimpleName(), values, where, whereArgs);
    }
}
