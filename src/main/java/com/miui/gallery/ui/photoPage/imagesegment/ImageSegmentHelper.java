/*
 * Decides whether segmentation can be offered, both for the device and services and for a given
 * image's file extension. The device checks are computed once into LazyValue holders. On the main
 * thread, an unresolved holder is not computed inline; the check is scheduled on a background
 * thread and the caller gets false for now. The media editor check asks the editor's own feature
 * table when it is available and falls back to DeviceFeature otherwise.
 */
package com.miui.gallery.ui.photoPage.imagesegment;

import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.domain.DeviceFeature;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.LazyValue;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.mediaeditor.api.FunctionModel;
import com.miui.mediaeditor.api.MediaEditorApiHelper;
import com.miui.mediaeditor.api.ParcelableFunctionModel;
import com.miui.mediaeditor.utils.MediaEditorUtils;
import com.miui.os.Rom;

import java.util.Arrays;
import java.util.Locale;

public class ImageSegmentHelper {

    /**
     * Compared against the lowercased extension, so every entry must be lowercase.
     */
    public static final String[] SUPPORT_IMAGE_FORMAT = {"jpg", "png", "jpeg", "bmp", "wbmp", "webp", "heif", "heic"};

    public static final LazyValue<Void, Boolean> SUPPORT_IMAGE_SEGMENT = new LazyValue<Void, Boolean>() {
        @Override
        public Boolean onInit(Void p) {
            return getSupportImageSegmentValue();
        }
    };

    public static final LazyValue<Void, Boolean> MEDIA_EDITOR_SUPPORT_IMAGE_SEGMENT = new LazyValue<Void, Boolean>() {
        @Override
        public Boolean onInit(Void p) {
            return getMediaEditorSupportSegment();
        }
    };

    public static void resetMediaEditorSupportSegment() {
        MEDIA_EDITOR_SUPPORT_IMAGE_SEGMENT.reset();
    }


    public static boolean isDeviceSupportImageSegment() {
        // Computing here would run the package and cloud checks on the main thread, so the check
        // is queued and false is returned; early callers can see false even on a supported device.
        if (Thread.currentThread() == Looper.getMainLooper().getThread() && !SUPPORT_IMAGE_SEGMENT.hasResolved()) {
            DefaultLogger.w("ImageSegmentHelper", "not has resolved and at main thread");
            preInitSupportImageSegment();
            return false;
        }
        return SUPPORT_IMAGE_SEGMENT.get(null);
    }

    public static boolean isDevicesSupportSegmentByLongClick() {
        // From API 35 up, a device whose compute level is known and not high is refused before the
        // general check; an unknown or high level falls through to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (DeviceFeature.unKnownComputilityLevel()) {
                return isDeviceSupportImageSegment();
            } else if (DeviceFeature.isHeighComputilityLevel()){
                return isDeviceSupportImageSegment();
            } else {
                // 已知且非高算力的设备不支持长按抠图
                return false;
            }
        }
        return isDeviceSupportImageSegment();
    }

    public static boolean isMediaEditorSupportSegment() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread() &&
                !MEDIA_EDITOR_SUPPORT_IMAGE_SEGMENT.hasResolved()) {
            DefaultLogger.w("ImageSegmentHelper", "not has resolved and at main thread");
            preInitMediaEditorSupportImageSegment();
            return false;
        }
        return MEDIA_EDITOR_SUPPORT_IMAGE_SEGMENT.get(null);
    }

    public static void preInitSupportImageSegment() {
        // Resolves the value on a ThreadManager task so that later main-thread queries find it
        // ready.
        ThreadManager.execute(79, () -> SUPPORT_IMAGE_SEGMENT.get(null));
    }

    public static void preInitMediaEditorSupportImageSegment() {
        ThreadManager.execute(79, () -> MEDIA_EDITOR_SUPPORT_IMAGE_SEGMENT.get(null));
    }

    public static boolean isSupportSegmentInitFinish() {
        return SUPPORT_IMAGE_SEGMENT.hasResolved();
    }

    public static boolean getSupportImageSegmentValue() {
        // Stops at the first failing condition: a MIUI ROM on API 33 or higher, not a lite build,
        // cloud control enabling the feature on international builds, and the com.xiaomi.aicr
        // package installed.
        if (!Rom.IS_MIUI || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            DefaultLogger.w("ImageSegmentHelper", "not support segment for not miui rom Or miui version code Or android version");
            return false;
        }

        if (BuildUtil.isMiuiLiteAndOthers()) {
            DefaultLogger.w("ImageSegmentHelper", "not support segment for lite device");
            return false;
        }
        if (BaseBuildUtil.isInternational() && !CloudControlStrategyHelper.isGlobalSegmentEnable()) {
            DefaultLogger.w("ImageSegmentHelper", "not support segment for isInternational and not enable");
            return false;
        }

        if (!BaseMiscUtil.isPackageInstalled("com.xiaomi.aicr")) {
            DefaultLogger.w("ImageSegmentHelper", "not support segment for aicr not installed");
            return false;
        }

        return true;
    }

    public static boolean getMediaEditorSupportSegment() {
        if (MediaEditorUtils.isMediaEditorAvailable()) {
            //使用mediaEditor中方法判断
            FunctionModel model = MediaEditorApiHelper.getFunctionModelMap().get("magicMatting");
            // A missing magicMatting entry means no support; a present entry is cast to
            // ParcelableFunctionModel to read isDeviceSupport.
            return model != null && ((ParcelableFunctionModel) model).isDeviceSupport();
        } else {
            //使用galleryDeviceFeature中判断
            return DeviceFeature.isDeviceSupportSegment();
        }
    }

    public static boolean isImageSupportImageFormat(BaseDataItem dataItem) {
        if (dataItem == null) {
            DefaultLogger.w("ImageSegmentHelper", "not support segment for dataItem is null");
            return false;
        }

        // Uses the first non-empty of the original, thumbnail and micro paths, so an item that has
        // only a thumbnail is judged by that file's extension.
        String dataPath = dataItem.getOriginalPath();
        if (TextUtils.isEmpty(dataPath)) {
            dataPath = dataItem.getThumnailPath();
        }
        if (TextUtils.isEmpty(dataPath)) {
            dataPath = dataItem.getMicroPath();
        }
        if (TextUtils.isEmpty(dataPath)) {
            DefaultLogger.w("ImageSegmentHelper", "not support segment for path is empty");
            return false;
        }

        return isSupportImageFormat(Uri.parse(dataPath));
    }

    public static boolean isSupportImageFormat(Uri uri) {
        if (uri == null) {
            DefaultLogger.w("ImageSegmentHelper", "not support segment for uri is null");
            return false;
        }
        String lastPathSegment = uri.getLastPathSegment();
        if (TextUtils.isEmpty(lastPathSegment)) {
            DefaultLogger.w("ImageSegmentHelper", "not support segment for lastPathSegment is empty");
            return false;
        }
        // The extension is everything after the last dot. With no dot, lastIndexOf gives -1 and
        // startPos 0, so the whole segment is treated as the extension. Example: for IMG_1.HEIC,
        // startPos is 6 and endPos is 10, giving HEIC, which is lowercased to heic and matches.
        int startPos = lastPathSegment.lastIndexOf(".") + 1;
        int endPos = lastPathSegment.length();

        // A trailing dot is refused here; for example, a. gives startPos 2, equal to endPos 2.
        if (startPos >= endPos) {
            DefaultLogger.w("ImageSegmentHelper", "not support segment for startPos is too long");
            return false;
        }

        String imageSuff = lastPathSegment.substring(startPos, endPos);
        if (TextUtils.isEmpty(imageSuff)) {
            DefaultLogger.w("ImageSegmentHelper", "not support segment for suffix is empty");
            return false;
        }
        return Arrays.asList(SUPPORT_IMAGE_FORMAT).contains(imageSuff.toLowerCase(Locale.ROOT));
    }
}
