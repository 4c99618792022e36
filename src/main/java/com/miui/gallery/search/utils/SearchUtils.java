package com.miui.gallery.search.utils;

import android.os.Build;

import com.miui.gallery.assistant.manager.MediaFeatureManager;
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Which search the gallery uses.
 */
public class SearchUtils {
    private SearchUtils() {
    }

    /**
     * The AI albums (tags, places) come from the cloud search where the device does not analyse its images
     * itself; where it does, they come from the local scene tags.
     */
    public static boolean useCloudAIAlbum() {
        return !MediaFeatureManager.isImageFeatureCalculationEnable();
    }

    /**
     * The chip the device runs on; the clip search picks its model by it.
     */
    public static final String SOC_MODEL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MODEL : Build.HARDWARE;

    /**
     * The search offers only its lite form (no local AI sections, the lite result list) where the
     * AI albums come from the cloud.
     */
    public static boolean isOnlySupportLiteSearch() {
        return useCloudAIAlbum();
    }

    /**
     * The device's own AI analysis (scenes, faces, clip) is blocked where it does not analyse its
     * images.
     */
    public static boolean isAiBlock() {
        return !MediaFeatureManager.isImageFeatureCalculationEnable();
    }

    /**
     * The semantic (clip) search runs where the device's AI analysis is not blocked.
     *
     * @param log whether to log why it does not
     */
    public static boolean useAISearch(boolean log) {
        boolean use = !isAiBlock();
        if (!use && log) {
            DefaultLogger.w("SearchUtils", "ai search is blocked on this device");
        }
        return use;
    }

    /**
     * The semantic search goes through the AI core's clip features where the AI core serves that
     * algorithm.
     */
    public static boolean useAISearchByAICore() {
        return AiCoreSupportHelper.INSTANCE.isAiCoreSupportClipAlgo();
    }

    /**
     * The international build takes the global minimum score of the semantic search.
     */
    public static boolean isUseGlobalAIScore() {
        return BuildUtil.isGlobal();
    }

    /**
     * The width that the search pages lay their grids out in: the window's width once it is laid
     * out, else the screen's.
     */
    public static int getSearchPageWidth(android.content.Context context) {
        if (context instanceof android.app.Activity) {
            android.view.View decor = ((android.app.Activity) context).getWindow().getDecorView();
            if (decor.getWidth() > 0) {
                return decor.getWidth();
            }
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
