package com.miui.gallery.provider.cloudmanager;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

/**
 * Checks a media against what a target album holds before it is moved or copied there. Written from its callers
 * (the add-to-album move and copy tasks), which go on for {@link #RESULT_NO_CONFLICT} and for a media that is in
 * the album already when it is moved (nothing to do), and stop with the code otherwise.
 */
public final class MediaConflict {
    /** Nothing in the album conflicts. */
    public static final long RESULT_NO_CONFLICT = -1L;
    /** Another media of the album has the same content (sha1): the media is in the album already. */
    public static final long RESULT_SAME_CONTENT_EXISTS = -103L;
    /** The media itself is in the album already. */
    public static final long RESULT_ALREADY_IN_ALBUM = -118L;

    /** A media row that is still shown (not deleted, not purged). */
    private static final String VALID = "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15)"
            + " OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))";

    private MediaConflict() {
    }

    public static long verify(String fileName, long albumId, long cloudId, String sha1, SupportSQLiteDatabase db) {
        try (Cursor cursor = db.query(SupportSQLiteQueryBuilder.builder("cloud")
                .columns(new String[]{"_id", "localGroupId"})
                .selection("_id = ?", new Object[]{cloudId})
                .create())) {
            if (cursor != null && cursor.moveToFirst() && cursor.getLong(1) == albumId) {
                return RESULT_ALREADY_IN_ALBUM;
            }
        }
        if (!TextUtils.isEmpty(sha1)) {
            try (Cursor cursor = db.query(SupportSQLiteQueryBuilder.builder("cloud")
                    .columns(new String[]{"_id"})
                    .selection("localGroupId = ? AND sha1 = ? AND _id != ? AND " + VALID,
                            new Object[]{albumId, sha1, cloudId})
                    .create())) {
                if (cursor != null && cursor.moveToFirst()) {
                    return RESULT_SAME_CONTENT_EXISTS;
                }
            }
        }
        return RESULT_NO_CONFLICT;
    }
}
