/*
 * Routes shared files through a privacy-protection flow run by the package in
 * INTENT_PACKAGENAME_MIUI_12_SECURITY_SHARE. Integer keys in Settings.Secure say whether the
 * feature is cloud-disabled and which hiding options are on. checkStartShareActivity combines them
 * with the launching activity's referrer to reroute a send intent into that package. Other entry
 * points turn content URIs into local files to spot images, open the settings screen, or swap URIs
 * for cleaned ones from a content provider.
 */
package com.miui.securityshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import miui.securityspace.CrossUserUtilsCompat;

public class SecurityShareHelper {
    private static final String INTENT_ACTION_SECURITY_SHARE = "miui.intent.action.XMAN_SHARE_MANAGER";
    private static final String INTENT_ACTION_SECURITY_SHARE_PRIVACY_PROTECT_SETTING = "miui.intent.action.ZMAN_PRIVACY_PROTECT_SETTING";

    private static final String INTENT_PACKAGENAME_FILE_EXPLORER = "com.android.fileexplorer";
    private static final String INTENT_PACKAGENAME_FILE_EXPLORER_GLOBAL = "com.mi.android.globalFileexplorer";

    private static final int ZMAN_SECURITY_SHARE_DEFAULT = 1;

    private static final String PARAM_IMAGE_PATH = "image_path";
    private static final String PARAM_MULTI_IMAGE = "multi_image";
    private static final String ZMAN_CLOUD_DISABLE = "zman_cloud_disable";

    private static final String INTENT_PACKAGENAME_MIUI_12_SECURITY_SHARE = "com.miui.securitycenter";

    private static final String ZMAN_SHARE_ENABLE = "zman_share_enable";
    private static final String ZMAN_SHARE_CAMERA_ENABLE = "zman_share_hide_camera";
    private static final String ZMAN_SHARE_LOCATION_ENABLE = "zman_share_hide_location";
    
    private static final String TAG = "zman_share";

    private SecurityShareHelper() {}

    public static boolean isSecurityShareCloudDisable(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), ZMAN_CLOUD_DISABLE,
                0) == 1;
    }

    public static boolean isZmanShareEnable(Context context) {
        return getSettingValue(context, ZMAN_SHARE_ENABLE);
    }

    /**
     * Only a stored 1 counts as on; an unset key reads 0, so the share toggle defaults to off.
     */
    private static boolean getSettingValue(Context context, String secureSettingId) {
        return Settings.Secure.getInt(context.getContentResolver(), secureSettingId, 0) == 1;
    }

    /**
     * Defaults to 1, so an unset key means location hiding is on; the camera check below follows
     * the same rule.
     */
    public static boolean isHideLocationInfoEnable(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), ZMAN_SHARE_LOCATION_ENABLE,
                1) == 1;
    }

    public static boolean isHideCameraInfoEnable(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), ZMAN_SHARE_CAMERA_ENABLE,
                1) == 1;
    }

    /**
     * With no settings written, the cloud flag reads 0 and both hide options read 1, so this
     * returns true; it turns false only when the cloud flag is 1 or all three options are off.
     */
    public static boolean isNeedSecurityShare(Context context) {
        return (!isSecurityShareCloudDisable(context) && (isHideCameraInfoEnable(context)
                || isHideLocationInfoEnable(context)
                || isZmanShareEnable(context)));
    }

    /**
     * Only a single Uri or an ArrayList under EXTRA_STREAM counts as protectable data; missing
     * extras or any other type give false.
     */
    private static boolean hasSecurityShareProtectData(Intent intent) {
        if (intent == null) {
            return false;
        }
        Object object = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            object = bundle.get(Intent.EXTRA_STREAM);
        }
        return object instanceof Uri || object instanceof ArrayList;
    }

    public static boolean isShowSecurityShareView(
            Context context, List<Uri> fileUrlList) {
        return !isSecurityShareCloudDisable(context)
                && isFileExplorerImage(fileUrlList)
                && isSecurityPackageInstalled(context);
    }

    /**
     * Looks up the package for the context's user, falling back to user 0 when getUser is null;
     * the lookup throws when the package is absent, which becomes false.
     */
    private static boolean isSecurityPackageInstalled(Context context) {
        try {
            int userId = 0;
            if (context.getUser() != null) {
                userId = context.getUser().getIdentifier();
            }
            context.getPackageManager().getApplicationInfoAsUser(
                    INTENT_PACKAGENAME_MIUI_12_SECURITY_SHARE, 0,
                    userId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null list starts nothing; more than one URI is sent as multi-image with no file, otherwise
     * only the first URI is resolved to a file.
     */
    public static void startPrivacyProtectSettingsActivity(Context context, List<Uri> mFiles) {
        if (mFiles == null) {
            return;
        }
        int size = mFiles.size();
        boolean isMultiImage = size > 1;
        File imageFile = isMultiImage ? null : uriToFile(mFiles.get(0));
        startPrivacyProtectSettingsActivity(context, isMultiImage, imageFile);
    }

    public static void startPrivacyProtectSettingsActivity(
            Context context, boolean isMultiImage, File imageFile) {
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_SECURITY_SHARE_PRIVACY_PROTECT_SETTING);
        intent.setPackage(INTENT_PACKAGENAME_MIUI_12_SECURITY_SHARE);
        intent.putExtra(PARAM_MULTI_IMAGE, isMultiImage);
        if (!isMultiImage && imageFile != null && imageFile.exists()) {
            intent.putExtra(PARAM_IMAGE_PATH, imageFile.getAbsoluteFile());
        }
        context.startActivity(intent);
    }

    public static boolean checkStartShareActivity(
            Activity activity, Bundle options, int userId, Intent shareIntentTmp) {
        String action = shareIntentTmp.getAction();
        if (!TextUtils.equals(action, Intent.ACTION_SEND)
                && !TextUtils.equals(action, Intent.ACTION_SEND_MULTIPLE)) {
            return false;
        }

        // The referrer is read from Activity's private mReferrer field; on failure it stays empty
        // and matches neither file-explorer package.
        String packageName = reflectGetReferrer(activity);

        if ((TextUtils.equals(packageName, INTENT_PACKAGENAME_FILE_EXPLORER)
                || TextUtils.equals(packageName, INTENT_PACKAGENAME_FILE_EXPLORER_GLOBAL))
                && isNeedSecurityShare(activity)) {
            if (!hasSecurityShareProtectData(shareIntentTmp)) {
                Log.d(TAG, "nothing data need security share protect");
                return false;
            }
            // The flag is added before the share intent is nested as EXTRA_INTENT, so the wrapped
            // intent carries it.
            shareIntentTmp.addFlags(Integer.MIN_VALUE);
            Intent securityIntentTmp = new Intent(INTENT_ACTION_SECURITY_SHARE);
            securityIntentTmp.setPackage(INTENT_PACKAGENAME_MIUI_12_SECURITY_SHARE);
            securityIntentTmp.putExtra(Intent.EXTRA_INTENT, shareIntentTmp);
            ResolveInfo resolveInfo = activity.getPackageManager()
                    .resolveActivityAsUser(
                            securityIntentTmp, 0, userId);
            // A null resolve result logs and falls to false, so true is returned only after the
            // wrapped intent was launched as the caller.
            if (resolveInfo == null) {
                Log.d(TAG, "not support security share");
            } else {
                CrossUserUtilsCompat.startActivityAsCaller(
                        activity, securityIntentTmp, options, false, userId);
                return true;
            }
        } else {
            Log.d(TAG, "not support security share");
        }
        return false;
    }

    /**
     * Stops at the first URI that maps to an existing decodable image; null, empty or image-free
     * lists give false.
     */
    private static boolean isFileExplorerImage(List<Uri> fileUrlList) {
        if (fileUrlList == null) {
            return false;
        }
        for (Uri uri : fileUrlList) {
            File file = uriToFile(uri);
            if (isImage(file)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isImage(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the header without allocating pixels; for a file that is not
        // a decodable image, outWidth and outHeight stay -1.
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            return options.outWidth != -1 && options.outHeight != -1;
        } catch (Exception e) {
            return false;
        }
    }

    private static File uriToFile(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString()) || TextUtils.isEmpty(uri.getScheme())) {
            Log.e(TAG, "uriToFile uri is null");
            return null;
        }
        try {
            // Appends the text after the last /external_files to the external storage root: for a
            // string ending in /external_files/DCIM/a.jpg the last piece is /DCIM/a.jpg, giving
            // root/DCIM/a.jpg.
            String[] sp = uri.toString().split("/external_files");
            String path = Environment.getExternalStorageDirectory() + sp[sp.length - 1];
            File file = new File(path);
            return file.exists() ? file : null;
        } catch (Exception e) {
            Log.e(TAG, "uriToFile error : " + uri.toString(), e);
            return null;
        }
    }

    private static String reflectGetReferrer(Activity activity) {
        String mReferrer = "";
        try {
            String className = "android.app.Activity";
            Class<?> clz = Class.forName(className);
            Field mReferrerField = clz.getDeclaredField("mReferrer");
            mReferrerField.setAccessible(true);
            mReferrer = (String) mReferrerField.get(activity);
        } catch (Exception e) {
            Log.e(TAG, "reflectGetReferrer Exception", e);
        }
        return mReferrer;
    }

    public static List<Uri> cleanImageInfo(Context context, List<Uri> uris) {
        return cleanImageInfo(context, uris, true);
    }

    public static List<Uri> cleanImageInfo(Context context, List<Uri> uris, boolean isNeedProgress) {
        // The share toggle alone never triggers cleaning; only the hide-location or hide-camera
        // option does.
        if (isSecurityShareCloudDisable(context)
                || (!isHideLocationInfoEnable(context) && !isHideCameraInfoEnable(context))) {
            return uris;
        }

        // URI strings travel as the projection and isNeedProgress as the selection text true or
        // false; reply rows carry the cleaned URIs in a uris column.
        Uri cleanUri = Uri.parse("content://com.miui.securitycenter.zman.provider/clean");
        String[] params = new String[uris.size()];
        for (int i = 0; i < uris.size(); i++) {
            params[i] = uris.get(i).toString();
        }
        Cursor cleanCursor = context.getContentResolver().query(
                cleanUri,
                params,
                String.valueOf(isNeedProgress),
                null,
                null);
        if (null != cleanCursor) {
            // The caller's list is cleared and refilled in place, so it must be mutable and the
            // same object is returned; a null cursor leaves it unchanged.
            uris.clear();
            while (cleanCursor.moveToNext()) {
                String cleanUriResult = cleanCursor.getString(cleanCursor.getColumnIndex("uris"));
                Uri UriResult = Uri.parse(cleanUriResult);
                uris.add(UriResult);
            }
            cleanCursor.close();
        }
        return uris;
    }
}
