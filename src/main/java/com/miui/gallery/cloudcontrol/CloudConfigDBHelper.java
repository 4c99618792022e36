/*
 * Reads rule JSON strings from the rules table of the app's teg_config.db and turns them into
 * FeatureProfile objects. execQuery fetches every row's rule_content in ascending rule_version
 * order and copies it into an in-memory cursor. fromCursor then parses column 0 of whichever row
 * that cursor is positioned on, so callers must move the cursor before calling it.
 */
package com.miui.gallery.cloudcontrol;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.miui.gallery.GalleryApp;

import java.io.File;

public class CloudConfigDBHelper {
    public static final String[] PROJECTION = {"rule_content"};

    public static FeatureProfile fromCursor(Cursor cursor) {
        FeatureProfile media;
        String json = cursor.getString(0);
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The custom Deserializer controls how the JSON maps onto FeatureProfile.
        gsonBuilder.registerTypeAdapter(FeatureProfile.class, new FeatureProfile.Deserializer());
        media = (FeatureProfile) gsonBuilder.create().fromJson(json, new TypeToken<FeatureProfile>() {
        }.getType());
        return media;
    }

    public static Cursor execQuery() {
        File databasePath = GalleryApp.sGetAndroidContext().getDatabasePath("teg_config.db");
        // Flag 1 opens the database read-only
        SQLiteDatabase openDatabase = SQLiteDatabase.openDatabase(databasePath.getAbsolutePath(), null, 1);
        Cursor cursor = null;
        try {
            cursor = openDatabase.query("rules", PROJECTION, null, null, null, null, "rule_version ASC");
            // Rows are copied because the finally block closes both the query cursor and the
            // database, so a cursor returned directly would be unusable.
            MatrixCursor result = new MatrixCursor(PROJECTION);
            while (cursor.moveToNext()) {
                result.addRow(new Object[]{cursor.getString(0)});
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            openDatabase.close();
        }
    }
}
