/*
 * Builds and sends OneDrive backup analytics events. Most public track methods post a matching
 * doTrack method to the work handler. That method builds a map with getTrackCommonParam, adds a
 * tip and extra fields, and passes it to trackClick, trackExpose or trackStatus, which log the map
 * and forward it to TrackController. trackBackupStatus and trackBackupSourceSelected instead build
 * and send on the calling thread.
 */
package com.miui.gallery.ui.homewidget.onedrive;

import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.sync.onedrive.OneDriveDataHelper;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.ui.globalbackup.GlobalBackupDisplayHelper;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashMap;
import java.util.Map;

public class OneDriveTrackUtils {
    public static void trackTextLineClick(final String tip, final String elementName, final boolean isBackupOn) {
        // Posting keeps the map building, including the OneDriveDataHelper storage reads, off the
        // caller's thread.
        ThreadManager.getWorkHandler().post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                OneDriveTrackUtils.doTrackTextLineClick(tip, elementName, isBackupOn);
            }
        });
    }

    public static void doTrackTextLineClick(String tip, String elementName, boolean isBackupOn) {
        DefaultLogger.d("OneDriveTrackUtils", "trackTextLineClick -> " + tip + "-- elementName ->" + elementName);
        // Status comes from the caller's flag rather than the live backup state, and the storage
        // type is included.
        Map<String, Object> params = getTrackCommonParam(true, isBackupOn);
        params.put("tip", tip);
        params.put("element_name", elementName);
        trackClick(params);
    }

    public static void trackTextLineExpose(final String tip, final boolean isBackupOn) {
        ThreadManager.getWorkHandler().post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                OneDriveTrackUtils.doTrackTextLineExpose(tip, isBackupOn);
            }
        });
    }

    public static void doTrackTextLineExpose(String tip, boolean isBackupOn) {
        DefaultLogger.d("OneDriveTrackUtils", "trackTextLineExpose -> " + tip);
        Map<String, Object> params = getTrackCommonParam(true, isBackupOn);
        params.put("tip", tip);
        trackExpose(params);
    }

    public static void trackBackupStatus(boolean isBackupOn) {
        DefaultLogger.d("OneDriveTrackUtils", "trackBackupStatus");
        // Sent on the current thread; OneDriveHandleImpl posts this call to the work handler
        // itself.
        Map<String, Object> params = getTrackCommonParam(true, isBackupOn);
        params.put("tip", "403.101.0.1.29154");
        trackStatus(params);
    }

    public static void trackBackupSourceSelected() {
        DefaultLogger.d("OneDriveTrackUtils", "trackBackupSourceSelected");
        Map<String, Object> params = getTrackCommonParam(false);
        params.put("tip", "403.52.1.1.29184");
        // data_source here overwrites the common "OneDrive" value with whichever source the global
        // backup display prefers.
        params.put("data_source", GlobalBackupDisplayHelper.getInstance().isOneDrivePriorityDisplay() ? "OneDrive" : "GooglePhotos");
        trackStatus(params);
    }

    public static void trackSettingBackupBannerClick(final String dataSource, final boolean isPositiveBtn) {
        ThreadManager.getWorkHandler().post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                OneDriveTrackUtils.doTrackSettingBackupBannerClick(isPositiveBtn, dataSource);
            }
        });
    }

    public static void doTrackSettingBackupBannerClick(boolean isPositiveBtn, String dataSource) {
        DefaultLogger.d("OneDriveTrackUtils", "trackSettingBackupBannerClick");
        Map<String, Object> params = getTrackCommonParam(false, isPositiveBtn);
        params.put("tip", "403.52.2.1.29185");
        params.put("data_source", dataSource);
        trackClick(params);
    }

    public static void trackWhenSettingBannerStatusChanged(final String dataSource) {
        ThreadManager.getWorkHandler().post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                OneDriveTrackUtils.doTrackWhenSettingBannerStatusChanged(dataSource);
            }
        });
    }

    public static void doTrackWhenSettingBannerStatusChanged(String dataSource) {
        String status;
        DefaultLogger.d("OneDriveTrackUtils", "trackWhenSettingBannerStatusChanged");
        // status starts from the live OneDrive backup state, and for a GooglePhotos source it is
        // replaced by Google backup's open state. data_source then overwrites the common
        // "OneDrive" entry. For example, "GooglePhotos" with Google backup off sends status
        // "disable" and data_source "GooglePhotos".
        Map<String, Object> params = getTrackCommonParam(false);
        params.put("tip", "403.52.2.1.29187");
        if (StringUtils.equalsIgnoreCase(dataSource, "GooglePhotos")) {
            if (GoogleBackupHelper.getSingleton().isBackupOpen()) {
                status = "enable";
            } else {
                status = "disable";
            }
            params.put("status", status);
        }
        params.put("data_source", dataSource);
        trackStatus(params);
    }

    public static void trackSettingBackupBannerExpose() {
        ThreadManager.getWorkHandler().post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                OneDriveTrackUtils.doTrackSettingBackupBannerExpose();
            }
        });
    }

    public static void doTrackSettingBackupBannerExpose() {
        DefaultLogger.d("OneDriveTrackUtils", "trackSettingBackupBannerExpose");
        Map<String, Object> params = getTrackCommonParam(false);
        params.put("tip", "403.52.2.1.29186");
        params.put("data_source", "OneDrive");
        trackExpose(params);
    }

    public static Map<String, Object> getTrackCommonParam(boolean isFromBackUpActivity) {
        // Reads the live backup state when the map is built, so a posted event reflects the state
        // when it runs, not when it was queued.
        return getTrackCommonParam(isFromBackUpActivity, OneDriveDataHelper.getInstance().isBackupOn());
    }

    /**
     * Always sets status and data_source; type is added only when isFromBackUpActivity is true.
     */
    public static Map<String, Object> getTrackCommonParam(boolean isFromBackUpActivity, boolean isBackupOn) {
        OneDriveDataHelper dataHelper = OneDriveDataHelper.getInstance();
        Map<String, Object> params = new HashMap<>();
        if (isBackupOn) {
            params.put("status", "enable");
            if (isFromBackUpActivity) {
                // Both checks run in order, so full overwrites almost_full when both hold, and no
                // type is set when neither holds. With backup off, type is always full or cta.
                if (dataHelper.isStorageNearFull()) {
                    params.put("type", "almost_full");
                }
                if (dataHelper.isStorageFull()) {
                    params.put("type", "full");
                }
            }
        } else {
            params.put("status", "disable");
            if (isFromBackUpActivity) {
                if (dataHelper.isStorageFull()) {
                    params.put("type", "full");
                } else {
                    params.put("type", "cta");
                }
            }
        }
        params.put("data_source", "OneDrive");
        return params;
    }

    public static void trackExpose(Map<String, Object> params) {
        DefaultLogger.d("OneDriveTrackUtils", "trackExpose -> " + params);
        TrackController.trackExpose(params);
    }

    public static void trackClick(Map<String, Object> params) {
        DefaultLogger.d("OneDriveTrackUtils", "trackClick -> " + params);
        TrackController.trackClick(params);
    }

    /**
     * Unlike the click and expose wrappers, status maps go to TrackController.trackStats.
     */
    public static void trackStatus(Map<String, Object> params) {
        DefaultLogger.d("OneDriveTrackUtils", "trackStats -> " + params);
        TrackController.trackStats(params);
    }
}
