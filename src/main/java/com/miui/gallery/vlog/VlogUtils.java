/*
 * Provides shared vlog helpers: one shared Gson instance, access to the application context, and
 * the string resource id for the vlog feature name.
 */
package com.miui.gallery.vlog;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.mediaeditor.utils.MediaEditorUtils;

import java.util.Locale;

public class VlogUtils {

    public static final Gson GSON = new Gson();

    public static Context getGalleryApp() {
        return GalleryApp.sGetAndroidContext();
    }

    /**
     * Returns the China name only when the editor-name flag is off, a context exists, the build is
     * not international and the first locale is exactly language zh with country CN. Every other
     * path, including a null context or null locale, returns R.string.vlog_mi_clip.
     */
    public static int getVlogNameResId() {
        if (MediaEditorUtils.isVlogUseVideoEditorName()) {
            return R.string.vlog_mi_clip;
        }

        Context context = VlogUtils.getGalleryApp();
        if (context == null) {
            return R.string.vlog_mi_clip;
        }

        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (locale != null && !BaseBuildUtil.isInternational()
                && TextUtils.equals("zh", locale.getLanguage())
                && TextUtils.equals("CN", locale.getCountry())) {
            return R.string.vlog_mi_clip_cn;
        }

        return R.string.vlog_mi_clip;
    }
}
