/*
 * Holds gallery storage paths and helpers: a list of public media directories, a default camera
 * save folder, and a font path read from a system property. getFileName cuts the folder and
 * extension off a path, and get8KScreenShotSavePath joins that name with a TimeUtils timestamp to
 * build a JPEG path in the camera folder, creating the folder first. The two updateMediaStore
 * overloads ask the media scanner, through the app context, to index one file and then call the
 * listener; an empty path is ignored.
 */
package com.xiaomi.videocomponent.galleryvideo.utils;

import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.xiaomi.videocomponent.framework.ApplicationContextHolder;
import com.xiaomi.videocomponent.framework.utils.TxtUtils;
import com.xiaomi.videocomponent.framework.utils.WLReflect;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class GalleryPathUtils {
    public static final String TTF_MIUI11 = WLReflect.getSystemProperties("ro.miui.ui.font.mi_font_path","system/fonts/MiLanProVF.ttf");

    // 公共文件夹目录集合
    public static final List<String> PUBLIC_DIRS = Arrays.asList(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath(),
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
    );

    public static final String DEFAULT_SAVE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            + File.separator + "Camera";

    public static String getFileName(String path) {
        // Takes the text between the last '/' and the last '.', so "/a/b/clip.v2.mp4" gives
        // "clip.v2"; the path must contain a '.' after its last '/'.
        return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
    }

    public static void updateMediaStore(String filePath, MediaScannerConnection.OnScanCompletedListener listener) {
        if (!TextUtils.isEmpty(filePath)) {
            MediaScannerConnection.scanFile(ApplicationContextHolder.getAppContext(),
                    new String[]{filePath}, /* mimeType */ null,
                    listener);
        }
    }

    /**
     * Same as the other overload, but passes one MIME type for the single path instead of null,
     * where the scanner works the type out itself.
     */
    public static void updateMediaStore(String filePath, String mimeType, MediaScannerConnection.OnScanCompletedListener listener){
        if (!TextUtils.isEmpty(filePath)) {
            MediaScannerConnection.scanFile(ApplicationContextHolder.getAppContext(),
                    new String[]{filePath}, new String[]{mimeType},
                    listener);
        }
    }

    public static String get8KScreenShotSavePath(String videoPath) {
        if (TxtUtils.isEmpty(videoPath)) {
            return null;
        }
        String savePath = DEFAULT_SAVE_PATH;
        new File(savePath).mkdirs();
        // For "/x/clip.mp4" this yields DEFAULT_SAVE_PATH + "/clip_" + timestamp + ".jpg", so the
        // timestamp keeps repeated captures of one video apart.
        return savePath + File.separator + getFileName(videoPath) + "_" + TimeUtils.formatStringForTime() + ".jpg";
    }
}
