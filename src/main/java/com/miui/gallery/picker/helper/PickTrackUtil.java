/*
 * Reports picker analytics events. Each method fills a fresh map with a fixed event id under
 * "tip", usually the caller's package under "path" and fields read from PickViewModel. It then
 * passes the map to one TrackController call (view, click or expose) and logs it. The calling
 * package is looked up per activity and kept in a shared weak-keyed cache.
 */
package com.miui.gallery.picker.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.app.AutoTracking;
import com.miui.gallery.picker.PickGalleryActivity;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * {@link PickGalleryActivity}埋点
 */
public class PickTrackUtil {

    /**
     * WeakHashMap holds its keys weakly, so an entry does not keep its activity reachable and is
     * dropped once the activity is collected.
     */
    public static final WeakHashMap<Activity, String> sCallingPackageCache = new WeakHashMap<>();

    /**
     * Returns the cached value when present. Otherwise it asks the activity, substitutes "unknown"
     * for a null or empty result and caches that, so later calls for the same activity skip
     * getCallingPackage.
     */
    public static String getCallingPackageCached(Activity activity) {
        String callingPackage = sCallingPackageCache.get(activity);
        if (callingPackage != null) {
            return callingPackage;
        }
        callingPackage = activity.getCallingPackage();
        if (TextUtils.isEmpty(callingPackage)) {
            callingPackage = "unknown";
        }
        sCallingPackageCache.put(activity, callingPackage);
        return callingPackage;
    }

    /**
     * 选图界面曝光
     *
     * @param activity  PickGalleryActivity
     * @param viewModel model
     */
    public static void trackPickView(Activity activity, PickViewModel viewModel) {
        String callingPakage = getCallingPackageCached(activity);
        HashMap<String, Object> map = new HashMap<>();
        map.put("tip", "403.25.0.1.13685");
        map.put("path", callingPakage);
        // ref_tip depends on the entry type. Share-album creation and the fallback case copy
        // AutoTracking's ref only when it is non-empty, while the change-background and add-photo
        // entries always send a fixed value.
        if (viewModel.getEnterType() == PickGalleryActivity.EnterType.TYPR_SHARE_ALBUM_CREATION) {
            if (!TextUtils.isEmpty(AutoTracking.getRef())) {
                map.put("ref_tip", AutoTracking.getRef());
            }
        } else if (viewModel.getEnterType() == PickGalleryActivity.EnterType.TYPE_SHARE_ALBUM_CHANGE_BG || viewModel.getEnterType() == PickGalleryActivity.EnterType.TYPE_SHARE_ALBUM_ADD_PHOTO) {
            map.put("ref_tip", "403.84.0.1.25208");
        } else {
            if (!TextUtils.isEmpty(AutoTracking.getRef())) {
                map.put("ref_tip", AutoTracking.getRef());
            }
        }
        map.put("module", viewModel.getPickFromFeaturedType());
        map.put("album_name", viewModel.getAlbumName());
        map.put("album_type", viewModel.getTrackAlbumType());
        // Pick mode 0 sends the single-choice label and mode 1 the multi-choice label; any other
        // mode leaves select_type out of the map.
        if (viewModel.getMPickMode() == 0) {
            map.put("select_type", "单选");
        } else if (1 == viewModel.getMPickMode()) {
            map.put("select_type", "多选");
        }
        map.put("enter_way", viewModel.getEnterWay());
        TrackController.trackView(map);

        DefaultLogger.d("PickTrackUtil", "trackPickView: " + map.toString());
    }

    /**
     * 选图完成按钮
     *
     * @param activity  PickGalleryActivity
     * @param viewModel model
     */
    public static void trackCompleteClick(Activity activity, PickViewModel viewModel) {
        String callingPakage = getCallingPackageCached(activity);
        final HashMap<String, Object> map = new HashMap<>();
        map.put("path", callingPakage);
        // Unlike trackPickView, ref_tip is put even when AutoTracking returns a null or empty ref.
        map.put("ref_tip", AutoTracking.getRef());
        map.put("tip", "403.25.0.1.11310");
        map.put("count", viewModel.count());
        map.put("module", viewModel.getPickFromFeaturedType());
        map.put("album_name", viewModel.getAlbumName());
        map.put("album_type", viewModel.getTrackAlbumType());
        if (viewModel.getMPickMode() == 0) {
            map.put("select_type", "单选");
        } else if (1 == viewModel.getMPickMode()) {
            map.put("select_type", "多选");
        }
        map.put("enter_way", viewModel.getEnterWay());
        TrackController.trackClick(map);

        DefaultLogger.d("PickTrackUtil", "doCompleteOperation  : " + map.toString());
    }

    /**
     * 选中的照片预览页曝光
     *
     * @param activity  PickGalleryActivity
     * @param viewModel model
     */
    public static void trackPageSelectedExpose(Activity activity, PickViewModel viewModel) {
        String callingPakage = getCallingPackageCached(activity);
        final HashMap<String, Object> map = new HashMap<>();
        map.put("path", callingPakage);
        map.put("ref_tip", AutoTracking.getRef());
        map.put("tip", "403.25.0.1.11311");
        // Only path, ref_tip, tip and, for modes 0 or 1, select_type are sent for this exposure.
        if (viewModel.getMPickMode() == 0) {
            map.put("select_type", "单选");
        } else if (1 == viewModel.getMPickMode()) {
            map.put("select_type", "多选");
        }
        TrackController.trackExpose(map);

        DefaultLogger.d("PickTrackUtil", "trackPageSelectedExpose  : " + map.toString());
    }

    /**
     * 查看原图
     *
     * @param activity
     */
    public static void trackGotoPhotoPageClick(Activity activity) {
        // Carries only path and tip; no view model state is read.
        String callingPakage = getCallingPackageCached(activity);
        final HashMap<String, Object> map = new HashMap<>();
        map.put("path", callingPakage);
        map.put("tip", "403.25.0.1.23635");
        TrackController.trackClick(map);
        DefaultLogger.d("PickTrackUtil", "trackGotoPhotoPageClick  : " + map.toString());
    }

    /**
     * 选中的照片勾选按钮
     */
    public static void trackPhotoSelectedClick(boolean checked) {
        // Takes no activity, so no path is sent; element_name records whether the photo was
        // checked or unchecked.
        final HashMap<String, Object> map = new HashMap<>();
        map.put("tip", "403.25.0.1.40113");
        if (checked) {
            map.put("element_name", "勾选");
        } else {
            map.put("element_name", "取消勾选");
        }
        TrackController.trackClick(map);
        DefaultLogger.d("PickTrackUtil", "trackPhotoSelectedClick  : " + map.toString());
    }

    /**
     * Sends the location and detail switch states as boolean fields in an expose event, alongside
     * the caller's package.
     */
    public static void trackPrivacyProtectExpose(Activity activity, boolean locationSwitch, boolean exifDetailSwitch) {
        final String callingPackage = getCallingPackageCached(activity);
        final HashMap<String, Object> map = new HashMap<>();
        map.put("tip", "403.25.5.1.40115");
        map.put("path", callingPackage);
        map.put("switch_status_location", locationSwitch);
        map.put("switch_status_detail", exifDetailSwitch);
        TrackController.trackExpose(map);
        DefaultLogger.d("PickTrackUtil", "trackPrivacyProtectExpose  : " + map.toString());
    }

    /**
     * Sends the same fields as trackPrivacyProtectExpose plus element_name, which records whether
     * the confirm or the cancel choice was made.
     */
    public static void trackPrivacyProtectClick(Activity activity, boolean locationSwitch, boolean exifDetailSwitch, boolean isOk) {
        final String callingPackage = getCallingPackageCached(activity);
        final HashMap<String, Object> map = new HashMap<>();
        map.put("tip", "403.25.5.1.40116");
        map.put("path", callingPackage);
        map.put("switch_status_location", locationSwitch);
        map.put("switch_status_detail", exifDetailSwitch);
        if (isOk) {
            map.put("element_name", "确认");
        } else {
            map.put("element_name", "取消");
        }
        TrackController.trackClick(map);
        DefaultLogger.d("PickTrackUtil", "trackPrivacyProtectClick  : " + map.toString());
    }
}
