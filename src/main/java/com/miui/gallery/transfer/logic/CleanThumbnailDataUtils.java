/*
 * Counts the rows of the gallery's Cloud table by where each item's file lives, and resets
 * cache-cleanup preference flags. getMediaCount reads six columns per row and sorts it by whether
 * localFile is set, whether serverId is a digit string, whether any thumbnail path is set and the
 * local flag, so each row raises at most one LocalMediaInfo counter. clearData resets the flags
 * once, guarded by a stored marker, and calls GoogleSyncUtils.disableMiCloudAutoBackup every time.
 */
package com.miui.gallery.transfer.logic;

import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.transfer.GoogleSyncUtils;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.logger.DefaultLogger;

public class CleanThumbnailDataUtils {

    public static CleanThumbnailDataHelper.LocalMediaInfo getMediaCount(Context context) {
        CleanThumbnailDataHelper.LocalMediaInfo localMediaInfo = new CleanThumbnailDataHelper.LocalMediaInfo();
        String[] project = {
                "localFile",
                "serverId",
                "serverStatus",
                "localFlag",
                "thumbnailFile",
                "microthumbfile"};
        // The lambda fills localMediaInfo in place and that same object is returned below, so the
        // result of safeQuery itself is not used; a null or empty cursor leaves every counter at
        // 0.
        SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, project, null, null, null, (cursor) -> {
            if (cursor != null && cursor.getCount() > 0) {
                DefaultLogger.w("UploaderDataUtils", "get cursor count: " + cursor.getCount());
                while (cursor.moveToNext()) {
                    String localFile = cursor.getString(cursor.getColumnIndex("localFile"));
                    String serverId = cursor.getString(cursor.getColumnIndex("serverId"));
                    String serverStatus = cursor.getString(cursor.getColumnIndex("serverStatus"));
                    int localFlag = cursor.getInt(cursor.getColumnIndex("localFlag"));
                    String thumbnailFile = cursor.getString(cursor.getColumnIndex("thumbnailFile"));
                    String microthumbfile = cursor.getString(cursor.getColumnIndex("microthumbfile"));
                    DefaultLogger.w("UploaderDataUtils", "[local file: " + localFile + " ,server id: " + serverId + " ,server status: " + serverStatus + " ,local flag: " + localFlag + " ,thumbnailFile: " + thumbnailFile + " ,microthumbfile: " + microthumbfile + "]");
                    // Examples: localFile set and serverId "123" gives cloudOriginal; localFile
                    // empty, serverId "123", thumbnailFile set and localFlag 2 gives
                    // localDeleteInCloud, the same with localFlag 0 gives cloudThumbnail, and with
                    // both thumbnail paths empty gives noLocalFile.
                    if (!TextUtils.isEmpty(localFile)) {
                        if (isServerIdValid(serverId)) {
                            // original file is local and already synced to cloud
                            localMediaInfo.addCloudOriginal();
                        } else {
                            // original file is local only
                            localMediaInfo.addLocalOriginal();
                        }
                    } else {
                        if (isServerIdValid(serverId)) {
                            if (TextUtils.isEmpty(thumbnailFile) && TextUtils.isEmpty(microthumbfile)) {
                                // cloud item without any local file
                                localMediaInfo.addNoLocalFile();
                            } else {
                                if (localFlag == 2) {
                                    localMediaInfo.addLocalDeleteInCloud();
                                } else {
                                    localMediaInfo.addCloudThumbnail();
                                }
                            }
                        } else {
                            // Rows with neither a local file nor a valid server id are only logged
                            // and raise no counter.
                            DefaultLogger.w("UploaderDataUtils", "local file is empty, server id is invalid");
                        }
                    }
                }
            }
            return localMediaInfo;
        });
        DefaultLogger.w("UploaderDataUtils", "meta count info - >" + localMediaInfo);
        return localMediaInfo;
    }

    public static boolean isServerIdValid(String serverId) {
        // "123" is valid; "", "12a" and "-5" are not, since isDigitsOnly rejects any non-digit,
        // including a sign.
        return serverId != null && !TextUtils.isEmpty(serverId) && TextUtils.isDigitsOnly(serverId);
    }

    public static void clearData() {
        DefaultLogger.w("UploaderDataUtils", "clear synced data");
        // The four flags are reset to false only once; storing the marker afterwards makes later
        // calls skip this block.
        if (!GoogleSyncSPHelper.getHasClearCache()) {
            DefaultLogger.w("UploaderDataUtils", "set clear cache data");
            PreferenceHelper.putBoolean("deprecated_glide_cache_deleted", false);
            PreferenceHelper.putBoolean("local_thumbnail_cache_file_deleted", false);
            PreferenceHelper.putBoolean("old_cache_cleaned", false);
            PreferenceHelper.putBoolean("legacy_thumb_cache_deleted", false);
            GoogleSyncSPHelper.putHasClearCache(true);
        }
        // Unlike the flag reset, this runs on every call.
        GoogleSyncUtils.disableMiCloudAutoBackup();
    }
}
