/*
 * Static helpers that read picker settings from the launching Intent or Activity. Each reads a
 * fixed extra key and falls back to a default, and some let the intent action override the extra.
 * It also maps featured-album type codes to fixed module names.
 */
package com.miui.gallery.picker.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.mediaeditor.config.MediaEditorAlbumType;

import java.util.ArrayList;

/**
 * picker util
 */
public interface PickerUtils {
    /**
     * Sources are tried in order: a non-empty pre-selected string extra, then the joined pick_sha1
     * list, then the joined picker_result_set list, and otherwise an empty string, so the result
     * is never null.
     */
    static String getPreSelectedIds(Intent intent) {
        String preSelectedIds = intent.getStringExtra("extra_pick_pre_selected_data");
        if (preSelectedIds == null || TextUtils.isEmpty(preSelectedIds)) {
            ArrayList<String> sha1List = intent.getStringArrayListExtra("pick_sha1");
            if (BaseMiscUtil.isValid(sha1List)) {
                preSelectedIds = String.join(",", sha1List);
            } else {
                ArrayList<String> selectedSet = intent.getStringArrayListExtra("picker_result_set");
                if (BaseMiscUtil.isValid(selectedSet)) {
                    preSelectedIds = String.join(",", selectedSet);
                } else {
                    preSelectedIds = "";
                }
            }
        }
        return preSelectedIds;
    }

    static boolean isMayCalledFromInner(Activity activity) {
        String callingPkg = activity.getCallingPackage();
        if (!TextUtils.isEmpty(callingPkg)) {
            // Compares the caller against this app's own package. Activity.getCallingPackage is
            // null unless the activity was started for a result, and then this returns false.
            return TextUtils.equals(activity.getPackageName(), callingPkg);
        }
        return false;
    }

    static int parsePickerType(Intent intent) {
        String action = intent.getAction();
        int pickerType = intent.getIntExtra("extra_pick_type", 0);
        // A known action overrides the extra: the video editor action always gives type 1 and the
        // AI search action type 2, and anything else keeps the extra or 0.
        if (TextUtils.equals(action, "com.miui.gallery.VIDEO_EDITOR_PICKER")) {
            pickerType = 1;
        } else if (TextUtils.equals(action, "com.miui.gallery.AI_SEARCH_PICKER")) {
            pickerType = 2;
        }
        return pickerType;
    }

    static int getPickAlbumType(Intent intent) {
        String action = intent.getAction();
        int pickType;
        if (TextUtils.equals(action, "com.miui.gallery.PICK_COLLECTION_ITEM")) {
            pickType = MediaEditorAlbumType
                    .getPickAlbumTypeByName(intent.getStringExtra("extra_pick_album_type_by_name"));
        } else {
            // Actions other than collection-item picking read the numeric extra directly,
            // defaulting to 101 when it is absent.
            pickType = intent.getIntExtra("extra_pick_album_type", 101);
        }
        return pickType;
    }

    static int parseStyleType(Intent intent) {
        String action = intent.getAction();
        int pickerStyle = intent.getIntExtra("extra_pick_style_type", 0);
        if (TextUtils.equals(action, "com.miui.gallery.VIDEO_EDITOR_PICKER")) {
            pickerStyle = 1;
        } else if (TextUtils.equals(action, "com.miui.gallery.AI_SEARCH_PICKER")) {
            pickerStyle = 2;
        }
        return pickerStyle;
    }

    static boolean isShowWhenLocked(Activity activity) {
        if (activity.getIntent() == null) {
            return false;
        }
        Bundle bundle = activity.getIntent().getExtras();
        return isShowWhenLocked(bundle, activity);
    }

    static boolean isShowWhenLocked(Bundle bundle, Activity activity) {
        // A null bundle is replaced by an empty one, so both reads fall back to false and -1 and
        // the method never fails on missing extras.
        if (bundle == null) {
            bundle = new Bundle();
        }
        boolean enableLockScreenMode = bundle.getBoolean("extra_show_when_locked", false);
        int key = bundle.getInt("openSource", -1);
        DefaultLogger.w("PickerUtils",
                "calling package: " + activity.getCallingPackage()
                        + ", openSource: " + key + ", showWhenLocked: "
                        + enableLockScreenMode);
        // True when the extra asks for it, or when the theme manager package is the caller and
        // openSource is exactly 0. For example, that caller with openSource -1 and no extra gives
        // false.
        return enableLockScreenMode || (TextUtils
                .equals(activity.getCallingPackage(), "com.android.thememanager")
                && key
                == 0);
    }

    /**
     * Codes 1 through 8 each map to a fixed module name, and any other code, including 0 and
     * negatives, maps to a single fallback name.
     */
    static String getFeaturedModuleNameByAlbumFromType(int type) {
        String moduleName;
        switch (type) {
            case 1:
                moduleName = "那年今日";
                break;
            case 2:
                moduleName = "常用";
                break;
            case 3:
                moduleName = "人物与宠物";
                break;
            case 4:
                moduleName = "相册";
                break;
            case 5:
                moduleName = "旅程";
                break;
            case 6:
                moduleName = "时光";
                break;
            case 7:
                moduleName = "创作";
                break;
            case 8:
                moduleName = "更多";
                break;
            default:
                moduleName = "未知";
                break;
        }
        return moduleName;
    }
}
