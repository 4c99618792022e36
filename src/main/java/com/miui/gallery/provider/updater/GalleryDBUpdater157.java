/*
 * Finds synced albums (non-empty serverId, serverStatus custom, localFlag 0) whose extra text
 * contains babyInfoJson, parses each extra into Album.ExtraInfo, and collects the numeric people
 * ids. Those ids are then passed, with false, to FaceManager.safeUpdateBabyAlbumFlagByGroupId.
 * Unlike the steps around it, this query binds its values as selection arguments instead of
 * formatting them into the SQL. Parse and update failures are logged and skipped, and every path
 * returns null.
 */
package com.miui.gallery.provider.updater;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.provider.FaceManager;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

public class GalleryDBUpdater157 extends GalleryDBUpdater {

    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult previousResult) {
        // LIKE with %babyInfoJson% matches the text anywhere in extra, so a row counts only once
        // parsing yields a non-empty peopleId.
        String selection = "serverId IS NOT NULL AND serverId != '' AND serverStatus = ? AND localFlag = ? AND extra LIKE ?";
        String[] args = new String[]{
                "custom",
                "0",
                "%babyInfoJson%"};

        List<Long> peopleIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(SupportSQLiteQueryBuilder.builder("album")
                    .columns(new String[]{"extra"})
                    .selection(selection, args).create());
            // A null cursor takes the same early return as an empty one.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String extraStr = cursor.getString(0);
                    if (!TextUtils.isEmpty(extraStr)) {
                        Album.ExtraInfo extraInfo = AlbumDataHelper.parseExtraInfo(extraStr);
                        if (extraInfo != null && !TextUtils.isEmpty(extraInfo.getPeopleId())) {
                            try {
                                // A peopleId of "12" becomes 12L; a non-numeric one is logged and
                                // left out, and the loop continues with the next row.
                                peopleIds.add(Long.parseLong(extraInfo.getPeopleId()));
                            } catch (NumberFormatException e) {
                                DefaultLogger.e("GalleryDBUpdater157", "parse peopleId error, [%s]", e.getMessage());
                            }
                        }
                    }
                } while (cursor.moveToNext());
            } else {
                DefaultLogger.i("GalleryDBUpdater157", "no need to clear dirty baby_face record");
                return null;
            }
        } catch (Exception e) {
            DefaultLogger.e("GalleryDBUpdater157", "query by  baby_face serverId error, [%s]", e.getMessage());
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        try {
            // This is also reached after a query failure, when peopleIds holds only what was read
            // before the failure.
            if (peopleIds.isEmpty()) {
                DefaultLogger.i("GalleryDBUpdater157", "no need to clear dirty baby_face record matched");
            } else {
                DefaultLogger.i("GalleryDBUpdater157", "found [%d] baby_face records to clear", peopleIds.size());
                // The returned count is only logged, and any exception from this call is caught
                // below so the step still returns normally.
                int modified = FaceManager.safeUpdateBabyAlbumFlagByGroupId(peopleIds, false);
                DefaultLogger.i("GalleryDBUpdater157", "update baby_face serverIdList result, [%d]", modified);
            }
        } catch (Exception e) {
            DefaultLogger.e("GalleryDBUpdater157", "update baby_face serverIdList error in async task, [%s]", e.getMessage());
        }
        return null;
    }
}
