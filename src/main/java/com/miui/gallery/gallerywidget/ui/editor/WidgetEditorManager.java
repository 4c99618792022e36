/*
 * Static helpers for the widget editor. One turns a photo Uri into a file path. The other turns
 * four relative floats into a RectF, falling back to the whole unit square.
 */
package com.miui.gallery.gallerywidget.ui.editor;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.util.SecurityShareHelper;

import java.io.File;

public class WidgetEditorManager {
    public static String getPicPath(Context context, Uri data) {
        if (null != data) {
            // A Uri with no scheme is treated as a bare path. Any other Uri goes through
            // SecurityShareHelper.uriToFile, and a null file from it gives a null result, as does
            // a null Uri.
            if (TextUtils.isEmpty(data.getScheme())) {
                return data.getPath();
            } else {
                File file = SecurityShareHelper.uriToFile(data, context);
                if (null != file) {
                    return file.getPath();
                }
            }
        }
        return null;
    }

    /**
     * @param regionRectStr 四个浮点数，依次为相对照片坐标系的左、上、右、下
     * @return 新建的矩形；参数不足四个时返回(0, 0, 1, 1)
     */
    public static RectF getRegionRect(float[] regionRectStr) {
        if (regionRectStr != null && regionRectStr.length >= 4) {
            // 都是相对坐标
            return new RectF(regionRectStr[0], regionRectStr[1], regionRectStr[2], regionRectStr[3]);
        }
        return new RectF(0, 0, 1, 1);
    }
}
