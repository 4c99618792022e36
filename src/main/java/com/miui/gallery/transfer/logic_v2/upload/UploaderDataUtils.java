/*
 * Sorts every row of the cloud media table into LocalMediaInfo counters and clears thumbnail-cache
 * state. getMediaCount reads six columns and puts each row into at most one bucket, based on
 * whether it has a local original, a valid numeric server id, any thumbnail, and its local flag.
 * clearData resets four cache-cleanup preference flags only once, guarded by a stored flag. It
 * then calls the auto-backup disabling helper on every call.
 */
package com.miui.gallery.transfer.logic_v2.upload;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.transfer.GoogleSyncUtils;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.transfer.logic_v2.upload.UploaderDataHelper.LocalMediaInfo;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

public class UploaderDataUtils {
    public static LocalMediaInfo getMediaCount(Context context) {
        // Counters are filled inside the handler, and this object is returned directly while
        // safeQuery's own result is ignored. If the handler never runs, the caller gets all zeros.
        LocalMediaInfo localMediaInfo = new LocalMediaInfo();
        String[] columns = {
                "localFile",
                "serverId",
                "serverStatus",
                "localFlag",
                "thumbnailFile",
                "microthumbfile",
        };

        // The selection, arguments and sort order are all null, so every row of the table is
        // scanned.
        SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI,
                columns,
                null,
                null,
                null,
                new SafeDBUtil.QueryHandler<LocalMediaInfo>() {
                    @Override
                    public LocalMediaInfo handle(Cursor cursor) {
                        // A null or empty cursor skips the loop and leaves every counter at zero.
                        if (cursor != null && cursor.getCount() > 0) {
                            DefaultLogger.w("UploaderDataUtils", "get cursor count: " + cursor.getCount());
                            while (cursor.moveToNext()) {
                                String localFilePath = cursor.getString(cursor.getColumnIndex("localFile"));
                                String serverId = cursor.getString(cursor.getColumnIndex("serverId"));
                                String serverStatus = cursor.getString(cursor.getColumnIndex("serverStatus"));
                                int localFlag = cursor.getInt(cursor.getColumnIndex("localFlag"));
                                String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnailFile"));
                                String microThumbFile = cursor.getString(cursor.getColumnIndex("microthumbfile"));
                                // Every row is logged in full, so log volume grows with the size
                                // of the table.
                                DefaultLogger.w("UploaderDataUtils", "[local file: " + localFilePath + " ,server id: " + serverId + " ,server status: " + serverStatus + " ,local flag: " + localFlag
                                        + " ,thumbnailFile: " + thumbnail + " ,microthumbfile: " + microThumbFile + "]");


                                // Worked cases: a local file with serverId "123" counts as
                                // cloudOriginal, and a local file with a null serverId counts as
                                // localOriginal. No local file, serverId "123", a thumbnail and
                                // localFlag 2 counts as localDeleteInCloud.
                                if (!TextUtils.isEmpty(localFilePath)) { // 本地文件是否存在
                                    if (isServerIdValid(serverId)) { // 且SID有效
                                        localMediaInfo.addCloudOriginal();
                                    } else {
                                        localMediaInfo.addLocalOriginal();
                                    }
                                } else {
                                    if (isServerIdValid(serverId)) { // SID有效
                                        // Both thumbnail columns must be empty for the no-file
                                        // case; if either one is set, the row counts as having a
                                        // thumbnail.
                                        if (TextUtils.isEmpty(thumbnail) && TextUtils.isEmpty(microThumbFile)) { // 本地缩略图文件是否存在
                                            localMediaInfo.addNoLocalFile();
                                        } else { // 本地缩略图文件存在
                                            // Any localFlag other than 2, including 0, falls into
                                            // cloudThumbnail.
                                            if (localFlag == 2) {
                                                // 本地Flag是“删除”时的缩略图
                                                localMediaInfo.addLocalDeleteInCloud();
                                            } else{
                                                // 本地Flag是其它状态的缩略图，视为缓存
                                                localMediaInfo.addCloudThumbnail();
                                            }
                                        }
                                    } else {
                                        // These rows are only logged and stay out of every
                                        // counter, so the counter total can be lower than the row
                                        // count.
                                        DefaultLogger.w("UploaderDataUtils", "local file is empty, server id is invalid");
                                    }
                                }
                            }
                        }
                        return localMediaInfo;
                    }
                });
        DefaultLogger.w("UploaderDataUtils","meta count info - >" + localMediaInfo);
        return localMediaInfo;
    }

    public static boolean isServerIdValid(String serverId) {
        // The emptiness check runs first, which keeps null away from isDigitsOnly. "123" passes,
        // while null, "", "-1" and "12a" fail.
        return !TextUtils.isEmpty(serverId) && TextUtils.isDigitsOnly(serverId);
    }

    public static void clearData() {
        DefaultLogger.w("UploaderDataUtils", "clear synced data");
        // The four flags are reset to false only once. After putHasClearCache(true), later calls
        // go straight to the auto-backup call.
        if (!GoogleSyncSPHelper.getHasClearCache()) {
            DefaultLogger.w("UploaderDataUtils", "set clear cache data");
            PreferenceHelper.putBoolean("deprecated_glide_cache_deleted", false);

            PreferenceHelper.putBoolean("local_thumbnail_cache_file_deleted", false);
            PreferenceHelper.putBoolean("old_cache_cleaned", false);

            PreferenceHelper.putBoolean("legacy_thumb_cache_deleted", false);
            GoogleSyncSPHelper.putHasClearCache(true);
        }
        // Runs on every call, outside the once-only guard.
        GoogleSyncUtils.disableMiCloudAutoBackup();
    }
}
