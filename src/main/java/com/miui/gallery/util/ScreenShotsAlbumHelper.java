/*
 * Decides how screenshot and screen-recording albums are identified and queried. Every answer
 * depends on one device feature flag, read through isNeedUseNewDirPath. When the flag is on, a
 * third, combined directory and its album id join the older screenshot and recorder ones in id
 * lists, path checks and SQL selection fragments. Ids for the old albums come from
 * AlbumCacheManager and the combined one from AlbumManager.queryNewScreenshotsAlbumId;
 * initNewScreenshotsAlbumId only triggers that query early.
 */
package com.miui.gallery.util;

import android.text.TextUtils;

import com.miui.gallery.domain.DeviceFeature;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.album.AlbumManager;
import com.miui.gallery.provider.cache.AlbumCacheItem;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.storage.constants.MIUIStorageConstants;

public class ScreenShotsAlbumHelper {

    // Selection clause that excludes the combined screenshot/screen recorder directory
    public static final String ALIAS_NEWS_SCREENSHOTS_ALBUM =
            " AND localPath != '" + MIUIStorageConstants.DIRECTORY_SCREENSHOT_AND_SCREENRECORDER_PATH + "'";

    /**
     * 是否使用新的截屏路径
     */
    public static boolean isNeedUseNewDirPath() {
        return DeviceFeature.isSupportUseNewScreenshots();
    }

    public static long getScreenShotsDefaultAlbumId() {
        return isNeedUseNewDirPath() ? AlbumManager.queryNewScreenshotsAlbumId() : AlbumCacheManager.getInstance().getScreenshotsAlbumId();
    }

    /**
     * 获取截屏相关相册 id 列表，格式为 "(id1,id2,...)"
     */
    public static String getAlbumIdSelectionArgs() {
        // Ids are appended unquoted, so the result fits an SQL IN clause. For example, screenshots
        // 5, new 9 and recorder 7 give "(5,9,7)" with the flag on and "(5,7)" with it off.
        StringBuilder selectionArgs = new StringBuilder();
        selectionArgs.append("(");
        selectionArgs.append(AlbumCacheManager.getInstance().getScreenshotsAlbumId());
        selectionArgs.append(",");
        if (isNeedUseNewDirPath()) {
            selectionArgs.append(AlbumManager.queryNewScreenshotsAlbumId());
            selectionArgs.append(",");
        }
        selectionArgs.append(AlbumCacheManager.getInstance().getScreenRecordersAlbumId());
        selectionArgs.append(")");
        return selectionArgs.toString();
    }

    /**
     * Null gives false. Screenshots are matched by server id, recorders and the new album by
     * directory path, and the flag is not checked here.
     */
    public static boolean isScreenShotsEntityAlbum(AlbumCacheItem albumItem) {
        if (albumItem == null) {
            return false;
        }
        return Album.isScreenshotsAlbum(albumItem.getServerId()) || Album.isScreenRecorderAlbum(albumItem.getDirectoryPath())
                || Album.isNewScreenShotsAlbum(albumItem.getDirectoryPath());
    }

    /**
     * Null or empty paths give false. Comparison ignores case, and the combined directory counts
     * only while the flag is on.
     */
    public static boolean isScreenshotsEntityAlbumByPath(String directoryPath) {
        if (TextUtils.isEmpty(directoryPath)) {
            return false;
        }
        //compat old screenshots and screenRecorders
        return directoryPath.equalsIgnoreCase(MIUIStorageConstants.DIRECTORY_SCREENSHOT_PATH)
                || directoryPath.equalsIgnoreCase(MIUIStorageConstants.DIRECTORY_SCREENRECORDER_PATH)
                || (isNeedUseNewDirPath() && directoryPath.equalsIgnoreCase(MIUIStorageConstants.DIRECTORY_SCREENSHOT_AND_SCREENRECORDER_PATH));
    }

    public static boolean isScreenshotsEntityAlbumById(long albumId) {
        return albumId == AlbumCacheManager.getInstance().getScreenshotsAlbumId()
                || albumId == AlbumCacheManager.getInstance().getScreenRecordersAlbumId()
                || (isNeedUseNewDirPath() && albumId == AlbumManager.queryNewScreenshotsAlbumId());
    }

    public static String getAliasNewsScreenshotsAlbum() {
        // Returns an empty string when the flag is off, so callers can append the result to a
        // selection either way.
        return isNeedUseNewDirPath() ? ALIAS_NEWS_SCREENSHOTS_ALBUM : "";
    }

    public static String[] getScreenShotAndRecorderPath() {
        return isNeedUseNewDirPath() ? new String[]{MIUIStorageConstants.DIRECTORY_SCREENSHOT_PATH, MIUIStorageConstants.DIRECTORY_SCREENRECORDER_PATH, MIUIStorageConstants.DIRECTORY_SCREENSHOT_AND_SCREENRECORDER_PATH}
                : new String[]{MIUIStorageConstants.DIRECTORY_SCREENSHOT_PATH, MIUIStorageConstants.DIRECTORY_SCREENRECORDER_PATH};
    }

    public static boolean isScreenshotsFile(String path) {
        return BaseFileUtils.contains(MIUIStorageConstants.DIRECTORY_SCREENSHOT_PATH, path)
                || (isNeedUseNewDirPath() && BaseFileUtils.contains(MIUIStorageConstants.DIRECTORY_SCREENSHOT_AND_SCREENRECORDER_PATH, path));
    }

    public static void initNewScreenshotsAlbumId() {
        if (isNeedUseNewDirPath()) {
            AlbumManager.queryNewScreenshotsAlbumId();
        }
    }

    /**
     * With the flag on and constant true this gives "localGroupId = ? AND mimeType != ? OR
     * localGroupId = ?", which needs three args; with it off only one placeholder. There are no
     * parentheses, so callers adding more AND terms must wrap it.
     */
    public static StringBuilder getAlbumIdSelection(boolean constant) {
        StringBuilder selectionBuilder = new StringBuilder();
        if (isNeedUseNewDirPath()) {
            selectionBuilder.append("localGroupId = ? AND ").append("mimeType").append(constant ? " != ? OR " : " = ? OR ");
        }
        selectionBuilder.append("localGroupId = ?");
        return selectionBuilder;
    }

    public static String getScreenRecorderUri() {
        // The flag picks which URI segment recordings are routed to.
        return isNeedUseNewDirPath() ? "screenshots" : "screenrecorder";
    }
}
