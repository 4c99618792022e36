/*
 * Reads the API version that the extraphoto package publishes in its manifest meta-data and turns
 * it into feature checks. Each check compares the value from the LazyValue holder against a
 * threshold, and two helpers grant a content Uri to another package: read and write for
 * extraphoto, read only for voice assist.
 */
package com.miui.mediaeditor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.miui.gallery.util.LazyValue;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.logger.DefaultLogger;

public class ExtraPhotoUtils {

    /**
     * The feature checks read the version through this holder with get(null), and onInit runs the
     * package-manager lookup.
     */
    public static final LazyValue<Void, Integer> EXTRAPHOTO_VERSION_CODE = new LazyValue<Void, Integer>() {
        @Override
        public Integer onInit(Void p) {
            return getExtraPhotoApiVersionCode();
        }
    };

    public static int getExtraPhotoApiVersionCode() {
        // Stays 0 when the package is missing, because the lookup's exception is caught, or when
        // it has no meta-data. Bundle.getInt also returns 0 for an absent key.
        int versionCode = 0;
        try {
            ApplicationInfo appInfo = StaticContext.sGetAndroidContext().getPackageManager().getApplicationInfo("com.miui.extraphoto", PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                //想要获取的meta-data属性
                versionCode = appInfo.metaData.getInt("extraphoto_api_version_code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DefaultLogger.d("ExtraPhotoUtils", "getExtraPhotoApiVersionCode is %d", versionCode);
        return versionCode;
    }

    /**
     * 是否支持全局提取能力
     */
    public static boolean isExtraPhotoSupportGalleryOpenProviderUri() {
        return EXTRAPHOTO_VERSION_CODE.get(null) >= 2;
    }

    /**
     * 全局提取是否支持动态照片场景
     */
    public static boolean isGlobalExtraPhotoSupportMotion() {
        // Version 3 is needed here. For example, version 2 passes the provider-uri check but fails
        // this one.
        return EXTRAPHOTO_VERSION_CODE.get(null) >= 3;
    }

    /**
     * 赋予全局提取的uri权限
     */
    public static void grantUriPermissionForExtraPhoto(Context context, Uri uri) {
        context.grantUriPermission("com.miui.extraphoto", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * 赋予语音助手的uri权限
     */
    public static void grantUriPermissionForVoiceAssist(Context context, Uri uri) {
        context.grantUriPermission("com.miui.voiceassist", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
