/*
 * Loads one row of the "cloud" table in the constructor and copies nine of its columns into final
 * fields, so subclasses work from a fixed snapshot of that row. The row is picked by binding args
 * to "_id=?". A null cursor, an empty result or more than one row makes construction throw
 * IllegalArgumentException. The try-with-resources closes the cursor in every case.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.rename.task;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.provider.cloudmanager.CursorTask2;

import java.util.ArrayList;

public abstract class BaseDataProvider extends CursorTask2 {
    /**
     * The fields are set once during construction and do not follow later changes to the row.
     */
    public final String mLocalFile;
    public final String mThumbnailFile;
    public final String mMicroThumbnailFile;
    public final String mFileName;
    public final int mLocalFlag;
    public final long mGroupId;
    public final String mSourcePkg;
    public final String mServerStatus;
    public final String mServerType;

    public BaseDataProvider(Context context, ArrayList<Long> toExecuteList, SupportSQLiteDatabase db, Object[] args) {
        super(context, toExecuteList);
        String[] projection = new String[]{
                "localFile",
                "thumbnailFile",
                "microthumbfile",
                "fileName",
                "localFlag",
                "groupId",
                "source_pkg",
                "serverStatus",
                "serverType"
        };
        // args are bound to the single placeholder, so they are expected to hold exactly one id.
        try (Cursor cursor = db.query(SupportSQLiteQueryBuilder
                .builder("cloud").columns(projection)
                .selection("_id=?", args).create())) {
            if (cursor != null && cursor.getCount() == 1) {
                // The count check guarantees that moveToFirst lands on the only row.
                cursor.moveToFirst();
                // Each lookup uses getColumnIndexOrThrow against the projection above, so renaming
                // a column in one place but not the other throws.
                mLocalFile = cursor.getString(cursor.getColumnIndexOrThrow("localFile"));
                mThumbnailFile = cursor.getString(cursor.getColumnIndexOrThrow("thumbnailFile"));
                mMicroThumbnailFile = cursor.getString(cursor.getColumnIndexOrThrow("microthumbfile"));
                mFileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
                mLocalFlag = cursor.getInt(cursor.getColumnIndexOrThrow("localFlag"));
                mGroupId = cursor.getLong(cursor.getColumnIndexOrThrow("groupId"));
                mSourcePkg = cursor.getString(cursor.getColumnIndexOrThrow("source_pkg"));
                mServerStatus = cursor.getString(cursor.getColumnIndexOrThrow("serverStatus"));
                mServerType = cursor.getString(cursor.getColumnIndexOrThrow("serverType"));
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    public String getServerStatus() {
        return mServerStatus;
    }
}
