/*
 * Declares a batch inserter that accepts ContentValues rows through insert, returns them through
 * getValues and writes them on flush, with Behavior giving matching callbacks.
 */
package com.miui.gallery.scanner.core.bulkoperator;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public interface IBulkInserter {
    public static interface Behavior {

        Behavior cloneAndClear();

        void onFlush(Context context);

        void onInsert(Context context, ContentValues contentValues);
    }

    List<ContentValues> getValues();

    void flush(Context context);

    void insert(Context context, ContentValues contentValues);
}
