package com.miui.gallery.dao.base;

import androidx.sqlite.db.SupportSQLiteDatabase;

/** A transaction on an entity database: begin, commit (mark successful), end. */
public class EntityTransaction {
    private final SupportSQLiteDatabase mDatabase;

    EntityTransaction(SupportSQLiteDatabase database) {
        mDatabase = database;
    }

    public void begin() {
        mDatabase.beginTransaction();
    }

    public void commit() {
        mDatabase.setTransactionSuccessful();
    }

    public void end() {
        mDatabase.endTransaction();
    }
}
