package com.miui.gallery.db.sqlite3;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

/**
 * Opens the gallery's other SQLite files (such as face.db, which the schema upgrade reads) as a
 * SupportSQLiteOpenHelper. The SQLite Android bindings that the gallery bundles
 * (org.sqlite.database, a native library) are not on this machine and no registry serves them:
 * the helper is the framework's SQLite, which GalleryDBHelper also opens gallery.db with.
 */
public class GallerySQLiteOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new FrameworkSQLiteOpenHelperFactory().create(configuration);
    }
}
