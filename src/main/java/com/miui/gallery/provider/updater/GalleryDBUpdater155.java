/*
 * Repairs cloud rows with localFlag 8, fromLocalGroupId -1000, no serverId or serverStatus, and a
 * non-empty localImageId, but only when that localImageId names a cloud row with serverStatus
 * 'custom' and localFlag 11. It runs two reads and then one transaction. The first query keys each
 * dirty row's localImageId and localGroupId by its _id. The second keeps which of those ids point
 * at a qualifying row, and a loop sorts the dirty rows into three id lists. A dirty row whose own
 * localGroupId is -1000 is deleted and the row it references gets localFlag 0; any other dirty row
 * gets localFlag 5.
 */
package com.miui.gallery.provider.updater;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GalleryDBUpdater155 extends GalleryDBUpdater {
    @Override
    public UpdateResult doUpdate(SupportSQLiteDatabase db, UpdateResult previousResult) {
        // The values are formatted straight into the SQL, giving "localFlag = 8 AND
        // fromLocalGroupId = -1000 AND serverId IS NULL AND serverStatus IS NULL AND localImageId
        // IS NOT NULL AND localImageId != ''", with no bound arguments.
        String dirtyRecordSelection = String.format(
                "%s = %s AND %s = %s AND %s IS NULL AND %s IS NULL AND %s IS NOT NULL AND %s != ''",
                "localFlag", 8,
                "fromLocalGroupId", -1000L,
                "serverId",
                "serverStatus",
                "localImageId",
                "localImageId");

        // query local dirty records
        Map<Long, Long> dirtyCloudIds = new HashMap<>();
        // Both maps share the dirty row's _id as key, so the loop below can join a row's
        // referenced image with its group.
        Map<Long, Long> cloudGroupMap = new HashMap<>();

        Cursor cursor = null;
        try {
            cursor = db.query(SupportSQLiteQueryBuilder.builder("cloud")
                    .columns(new String[]{"_id", "localImageId", "localGroupId"}).selection(dirtyRecordSelection, null).create());
            if (cursor.moveToFirst()) {
                do {
                    // The column indexes follow the projection order _id, localImageId,
                    // localGroupId.
                    long cloudId = cursor.getLong(0);
                    long localImageId = cursor.getLong(1);
                    long localGroupId = cursor.getLong(2);
                    dirtyCloudIds.put(cloudId, localImageId);
                    cloudGroupMap.put(cloudId, localGroupId);
                } while (cursor.moveToNext());
            } else {
                DefaultLogger.i("GalleryDBUpdater155", "no need to update");
                // Returning inside the try still runs the finally block, so the cursor is closed.
                return null;
            }
        } catch (Exception e) {
            // A failed query is only logged; the empty check below then ends the step unless some
            // rows were read before the failure.
            DefaultLogger.e("GalleryDBUpdater155", "query by cloudId error, [%s]", e.getMessage());
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }

        if (dirtyCloudIds.isEmpty()) {
            DefaultLogger.i("GalleryDBUpdater155", "no need to update cause no cloudId record matched");
            return null;
        }

        DefaultLogger.i("GalleryDBUpdater155", "found [%d] records to update", dirtyCloudIds.size());

        // query local_image_ids
        String localImageQuery = String.format("%s IN (%s) AND %s = '%s' AND %s = %s",
                "_id", TextUtils.join(",", dirtyCloudIds.values()),
                "serverStatus", "custom",
                "localFlag", 11);
        // Holds the _ids of referenced rows that qualify. For example, dirty rows {10→55, 11→56}
        // produce "_id IN (55,56) AND serverStatus = 'custom' AND localFlag = 11", and if only 55
        // matches, the set is {55}.
        Set<Long> exitsCloudItems = new HashSet<>();
        try {
            // The cursor variable is reused; the first cursor was already closed by the earlier
            // finally block.
            cursor = db.query(SupportSQLiteQueryBuilder.builder("cloud")
                    .columns(new String[]{"_id"}).selection(localImageQuery, null).create());
            if (cursor.moveToFirst()) {
                do {
                    exitsCloudItems.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            } else {
                DefaultLogger.i("GalleryDBUpdater155", "no need to update cause no localImageId cloud record matched from query");
                return null;
            }
        } catch (Exception e) {
            DefaultLogger.e("GalleryDBUpdater155", "query by localImageId error, [%s]", e.getMessage());
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }

        if (!BaseMiscUtil.isValid(exitsCloudItems)) {
            DefaultLogger.i("GalleryDBUpdater155", "no need to update cause no localImageId cloud record matched from list");
            return null;
        }

        List<Long> needFixLocalFlagCloudIds = new ArrayList<>();  // 普通相册：修复localFlag标志位
        List<Long> needDeleteCloudIds = new ArrayList<>();   // 隐私相册：删除该图片
        // Unlike the other two lists, this one holds the referenced localImageId, so its update
        // changes the original row and not the dirty one.
        List<Long> needFixSecretCloudIds = new ArrayList<>();   // 隐私相册：修复localFlag标志位，即localFlag = 0

        try {
            // 填充

            for (Map.Entry<Long, Long> entry : dirtyCloudIds.entrySet()) {
                Long cloudId = entry.getKey();
                Long localImageId = entry.getValue();
                // A dirty row is skipped when its referenced row did not qualify in the second
                // query or when it has no recorded group.
                if (!exitsCloudItems.contains(localImageId) ||
                        cloudGroupMap.get(cloudId) == null) {
                    continue;
                }

                Long groupId = cloudGroupMap.get(cloudId);
                if (groupId == null) {
                    continue;
                }
                // Continuing the example, if row 10 has localGroupId -1000, then 10 is queued for
                // deletion and 55 for localFlag 0; with any other group, 10 is queued for
                // localFlag 5.
                if (groupId == -1000L) {
                    needDeleteCloudIds.add(cloudId);
                    needFixSecretCloudIds.add(localImageId);
                } else {
                    needFixLocalFlagCloudIds.add(cloudId);
                }
            }

            // This is reached with all three lists empty when no dirty row passed the checks
            // above.
            if (needFixLocalFlagCloudIds.isEmpty() && needDeleteCloudIds.isEmpty() && needFixSecretCloudIds.isEmpty()) {
                return null;
            }

            // The three statements share one transaction, so the deletes and the flag changes are
            // committed together or not at all.
            db.beginTransaction();
            // 更新普通相册
            if (!needFixLocalFlagCloudIds.isEmpty()) {
                DefaultLogger.d("GalleryDBUpdater155", "update normal album dirty cloud size %s", needFixLocalFlagCloudIds.size());
                String updateCloudQuery = String.format("%s IN (%s)", "_id", TextUtils.join(",", needFixLocalFlagCloudIds));
                db.execSQL(String.format("UPDATE %s SET %s = %s WHERE %s", "cloud", "localFlag", 5, updateCloudQuery));
            }
            // 删除隐私相册图片
            if (!needDeleteCloudIds.isEmpty()) {
                DefaultLogger.d("GalleryDBUpdater155", "delete secret dirty cloud size %s", needDeleteCloudIds.size());
                String deleteCloudQuery = String.format("%s IN (%s)", "_id", TextUtils.join(",", needDeleteCloudIds));
                db.execSQL(String.format("DELETE FROM %s WHERE %s", "cloud", deleteCloudQuery));
            }
            // 修复隐私相册图片
            if (!needFixSecretCloudIds.isEmpty()) {
                DefaultLogger.d("GalleryDBUpdater155", "update origin secret cloud size %s", needFixSecretCloudIds.size());
                String updateLocalFlagQuery = String.format("%s IN (%s)", "_id", TextUtils.join(",", needFixSecretCloudIds));
                db.execSQL(String.format("UPDATE %s SET %s = %s WHERE %s", "cloud", "localFlag", 0, updateLocalFlagQuery));
            }
            db.setTransactionSuccessful();

            DefaultLogger.fi("GalleryDBUpdater155", "correct dirty remove secret finish");
        } catch (Exception e) {
            DefaultLogger.e("GalleryDBUpdater155", "update error on update, [%s]", e.getMessage());
        } finally {
            // If setTransactionSuccessful was never reached, as when a statement throws, ending
            // the transaction rolls back the changes made inside it.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        // Null is returned whether the repair succeeded, failed, or found nothing.
        return null;
    }
}
