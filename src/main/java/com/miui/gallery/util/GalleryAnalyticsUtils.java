/*
 * Sends gallery usage statistics to an analytics tracker: menu actions, album hiding and deletion,
 * sync reasons, file ages, and periodic totals of camera and screenshot storage. Most helpers
 * fetch the shared tracker, open a session with the app context, send one event and end the
 * session. Helpers that take a tracker as a parameter send on it without opening or closing a
 * session, so that session is the caller's to manage. The periodic reports compare the current
 * time with a timestamp kept in preferences and write it back after sending, while the one-off
 * hidden-album scan uses a preference flag instead.
 */
package com.miui.gallery.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.app.AndroidContext;
import com.miui.gallery.cloud.GalleryCloudSyncTagUtils;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.settings.PreferenceHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

import miui.analytics.XiaomiAnalytics;
import miui.os.ExtraFileUtils;

public class GalleryAnalyticsUtils {
    /**
     * Maps a menu item id to the event name sent when that item is clicked. Both send actions
     * share one name, and key 0 stands for the sort action. Ids missing here produce no event.
     */
    private static final HashMap<Integer, String> trackEventList = new HashMap();

    static {
        trackEventList.put(Integer.valueOf(R.id.action_send), "v5_execute_发送");
        trackEventList.put(Integer.valueOf(R.id.action_send_multi), "v5_execute_发送");
        trackEventList.put(Integer.valueOf(R.id.action_delete), "v5_execute_删除");
        trackEventList.put(Integer.valueOf(R.id.action_hide), "v5_execute_隐藏");
        trackEventList.put(Integer.valueOf(R.id.action_show), "v5_execute_取消隐藏");
        trackEventList.put(Integer.valueOf(R.id.action_details), "v5_execute_详情");
        trackEventList.put(Integer.valueOf(R.id.action_refresh), "v5_execute_刷新");
        trackEventList.put(Integer.valueOf(0), "v5_execute_排序");
        trackEventList.put(Integer.valueOf(R.id.action_settings), "v5_execute_设置");
        trackEventList.put(Integer.valueOf(R.id.action_edit), "v5_execute_编辑");
        trackEventList.put(Integer.valueOf(R.id.action_cast), "v5_execute_投影");
        trackEventList.put(Integer.valueOf(R.id.action_setas), "v5_execute_设置为壁纸");
        trackEventList.put(Integer.valueOf(R.id.action_setas_contact), "v5_execute_设置为头像");
        trackEventList.put(Integer.valueOf(R.id.action_save), "v5_execute_保存");
        trackEventList.put(Integer.valueOf(R.id.action_locate_to_map), "v5_execute_地图位置");
        trackEventList.put(Integer.valueOf(R.id.action_add_to_album), "v5_execute_添加到");
        trackEventList.put(Integer.valueOf(R.id.action_slideshow), "v5_execute_幻灯片");
        trackEventList.put(Integer.valueOf(R.id.action_share_album), "进入分享详情页");
        trackEventList.put(Integer.valueOf(R.id.action_rename), "重命名");
    }

    /**
     * Sends one event whose map has the album name as its key and a fixed label as its value. It
     * uses the tracker given, without starting or ending a session.
     */
    public static void trackAlbumHiddenAnalytics(XiaomiAnalytics xiaomiAnalytics, String albumName) {
        Map<String, String> extra = new HashMap<>();
        extra.put(albumName, "隐藏的相册");
        xiaomiAnalytics.trackEvent("v5_gallery_album_analytics", extra);
    }

    /**
     * Sends the same kind of single-entry map as trackAlbumHiddenAnalytics, with the deletion
     * label, on the shared tracker inside its own session.
     */
    public static void trackAlbumDeleteAnalytics(String albumName) {
        Map<String, String> extra = new HashMap<>();
        extra.put(albumName, "删除的相册");
        XiaomiAnalytics xiaomiAnalytics = XiaomiAnalytics.getInstance();
        xiaomiAnalytics.startSession(AndroidContext.sGetAndroidContext());
        xiaomiAnalytics.trackEvent("v5_gallery_album_analytics", extra);
        xiaomiAnalytics.endSession();
    }

    /**
     * Builds the event name from the mapped name, an underscore and the album name. A null album
     * name becomes the text null through string concatenation. Ids with no entry, or with an empty
     * mapped name, send nothing.
     */
    public static void trackItemClickedEvent(String albumName, int itemId, XiaomiAnalytics xiaomiAnalytics) {
        String event = trackEventList.get(Integer.valueOf(itemId));
        if (!TextUtils.isEmpty(event)) {
            xiaomiAnalytics.trackEvent(event + ('_' + albumName));
        }
    }

    /**
     * Reports the file's age in whole seconds, truncated, so a file modified 90,500 ms ago sends
     * 90. File.lastModified returns 0 for a missing file, and the value is then the number of
     * seconds since the epoch.
     */
    private static void trackTimeInterval(String analyticsName, String filePath) {
        long timeInterval = System.currentTimeMillis() - new File(filePath).lastModified();
        XiaomiAnalytics xiaomiAnalytics = XiaomiAnalytics.getInstance();
        xiaomiAnalytics.startSession(AndroidContext.sGetAndroidContext());
        xiaomiAnalytics.trackEvent(analyticsName, timeInterval / 1000);
        xiaomiAnalytics.endSession();
    }

    public static void trackManualCreateTimeInterval(String filePath) {
        trackTimeInterval("manual_create_time_interval", filePath);
    }

    /**
     * The reason is the push name for the sync flag. A null or empty name is reported as not_push.
     */
    public static void trackSyncReason(int flag) {
        String reason = GalleryCloudSyncTagUtils.getPushName(flag);
        if (TextUtils.isEmpty(reason)) {
            reason = "not_push";
        }
        XiaomiAnalytics xiaomiAnalytics = XiaomiAnalytics.getInstance();
        xiaomiAnalytics.startSession(AndroidContext.sGetAndroidContext());
        xiaomiAnalytics.trackEvent("sync_reason", reason);
        xiaomiAnalytics.endSession();
    }

    public static void trackOnlyWifiFlag(XiaomiAnalytics xiaomiAnalytics) {
        // 2592000000 ms is 30 days (30 × 86,400,000), so the Wi-Fi-only setting is sent again only
        // once 30 days have passed since the stored time. The time is stored after sending, and
        // the caller's tracker is used.
        if (System.currentTimeMillis() - PreferenceHelper.sGetTrackOnlyWifiFlagTime() > 2592000000L) {
            xiaomiAnalytics.trackEvent("only_wifi_flag", Boolean.valueOf(PreferenceHelper.sOnlySyncInWifi()));
            PreferenceHelper.sSetTrackOnlyWifiFlagTime(System.currentTimeMillis());
        }
    }

    public static void trackLocalSizeAnalytics() {
        // Uses the same 30-day window as trackOnlyWifiFlag. The check runs on the caller's thread
        // and the directory scan on a new thread. The timestamp is written only when that thread
        // finishes, not here.
        if (System.currentTimeMillis() - PreferenceHelper.sGetTrackLocalSizeTime() > 2592000000L) {
            new Thread(new Runnable() {
                public void run() {
                    GalleryAnalyticsUtils.doTrackLocalSizeAnalytics();
                }
            }).start();
        }
    }

    /**
     * Scans the camera and screenshot folders of every storage path, then counts the album table.
     * All totals are sent in one session, and the time of this report is stored at the end.
     */
    private static void doTrackLocalSizeAnalytics() {
        XiaomiAnalytics tracker = XiaomiAnalytics.getInstance();
        tracker.startSession(AndroidContext.sGetAndroidContext());
        long cameraImageSize = 0;
        long cameraImageCount = 0;
        long cameraVideoSize = 0;
        long cameraVideoCount = 0;
        // Only the direct children of each folder are listed, so subfolders are not walked. A path
        // that is not a directory is skipped.
        for (String cameraPath : StorageUtils.getAllSDCardCameraFilePath()) {
            File cameraFilePath = new File(cameraPath);
            if (cameraFilePath.isDirectory()) {
                FilenameFilter imageFilter = new FilenameFilter() {
                    public boolean accept(File dir, String filename) {
                        // The extension match ignores case, so IMG.JPG and a.jpeg both count.
                        return "jpg".equalsIgnoreCase(ExtraFileUtils.getExtension(filename)) || "jpeg".equalsIgnoreCase(ExtraFileUtils.getExtension(filename));
                    }
                };
                FilenameFilter videoFilter = new FilenameFilter() {
                    public boolean accept(File dir, String filename) {
                        return "mp4".equalsIgnoreCase(ExtraFileUtils.getExtension(filename));
                    }
                };
                File[] imageFiles = cameraFilePath.listFiles(imageFilter);
                File[] vedioFiles = cameraFilePath.listFiles(videoFilter);
                // listFiles returns null on an I/O error, and that folder then adds nothing to the
                // counts.
                if (imageFiles != null) {
                    cameraImageCount += (long) imageFiles.length;
                    for (File image : imageFiles) {
                        cameraImageSize += image.length();
                    }
                }
                if (vedioFiles != null) {
                    cameraVideoCount += (long) vedioFiles.length;
                    for (File vedio : vedioFiles) {
                        cameraVideoSize += vedio.length();
                    }
                }
            }
        }
        // Sizes are sent in decimal megabytes, truncated, so 2,500,000 bytes sends 2.
        tracker.trackEvent("camera图片大小", cameraImageSize / 1000000);
        tracker.trackEvent("camera图片个数", cameraImageCount);
        tracker.trackEvent("camera视频大小", cameraVideoSize / 1000000);
        tracker.trackEvent("camera视频个数", cameraVideoCount);
        long imageSize = 0;
        long imageCount = 0;
        for (String screenshotPath : StorageUtils.getAllSDCardScreenshotsFilePath()) {
            File screenshotFilePath = new File(screenshotPath);
            if (screenshotFilePath.isDirectory()) {
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String filename) {
                        // Screenshots also accept png, which the camera filter does not.
                        return "jpg".equalsIgnoreCase(ExtraFileUtils.getExtension(filename)) || "jpeg".equalsIgnoreCase(ExtraFileUtils.getExtension(filename)) || "png".equalsIgnoreCase(ExtraFileUtils.getExtension(filename));
                    }
                };
                File[] subFiles = screenshotFilePath.listFiles(filter);
                if (subFiles != null) {
                    imageCount += (long) subFiles.length;
                    for (File subFile : subFiles) {
                        imageSize += subFile.length();
                    }
                }
            }
        }
        tracker.trackEvent("screenshot图片大小", imageSize / 1000000);
        tracker.trackEvent("screenshot图片个数", imageCount);
        Context gallery = AndroidContext.sGetAndroidContext();
        // The album count is sent only while the gallery context exists and its provider answers.
        if (gallery != null) {
            // Only the id column is requested, because just the row count is sent.
            Cursor albums = gallery.getContentResolver().query(GalleryContract.Album.URI_ALL, new String[]{"_id"},
                    null, null, null);
            if (albums != null) {
                try {
                    tracker.trackEvent("本地图册个数", albums.getCount());
                } finally {
                    // The cursor is closed in finally, so it is released even if sending throws.
                    albums.close();
                }
            }
        }
        tracker.endSession();
        // The time is stored after the session ends. A scan that throws earlier leaves the old
        // time, so the report is tried again on the next call.
        PreferenceHelper.sSetTrackLocalSizeTime(System.currentTimeMillis());
    }

    public static void trackAllAlbum(XiaomiAnalytics xiaomiAnalytics) {
        // Runs once. The flag is set only when the album query returns a cursor, so a null result is
        // retried on the next call. Only hidden albums are reported, keyed by album name.
        // The albums are the rows of the gallery provider's album table; hidden ones carry attribute bit 16.
        if (!PreferenceHelper.sIsAlbumsAnalyzed()) {
            Cursor allAlbums = AndroidContext.sGetAndroidContext().getContentResolver().query(
                    GalleryContract.Album.URI_ALL, new String[]{"name", "attributes"}, null, null, null);
            if (allAlbums != null) {
                try {
                    // Column 0 is the name and column 1 the attributes, following the projection
                    // order.
                    while (allAlbums.moveToNext()) {
                        if ((allAlbums.getLong(1) & 16) != 0) {
                            trackAlbumHiddenAnalytics(xiaomiAnalytics, allAlbums.getString(0));
                        }
                    }
                } finally {
                    allAlbums.close();
                }
                // The flag is set after the cursor is closed, even when the table had no rows or
                // no hidden album.
                PreferenceHelper.sSetAlbumsAnalyzed(true);
            }
        }
    }

    /**
     * Each trackEvent overload opens its own session on the shared tracker, sends one event with a
     * payload of its parameter type and ends the session.
     */
    public static void trackEvent(String name) {
        XiaomiAnalytics xiaomiAnalytics = XiaomiAnalytics.getInstance();
        xiaomiAnalytics.startSession(AndroidContext.sGetAndroidContext());
        xiaomiAnalytics.trackEvent(name);
        xiaomiAnalytics.endSession();
    }

    public static void trackEvent(String key, String value) {
        XiaomiAnalytics xiaomiAnalytics = XiaomiAnalytics.getInstance();
        xiaomiAnalytics.startSession(AndroidContext.sGetAndroidContext());
        xiaomiAnalytics.trackEvent(key, value);
        xiaomiAnalytics.endSession();
    }

    public static void trackEvent(String key, int result) {
        XiaomiAnalytics xiaomiAnalytics = XiaomiAnalytics.getInstance();
        xiaomiAnalytics.startSession(AndroidContext.sGetAndroidContext());
        xiaomiAnalytics.trackEvent(key, result);
        xiaomiAnalytics.endSession();
    }

    public static void trackEvent(String key, Map<String, String> map) {
        XiaomiAnalytics xiaomiAnalytics = XiaomiAnalytics.getInstance();
        xiaomiAnalytics.startSession(AndroidContext.sGetAndroidContext());
        xiaomiAnalytics.trackEvent(key, map);
        xiaomiAnalytics.endSession();
    }
}
