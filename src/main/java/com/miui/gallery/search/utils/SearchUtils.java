package com.miui.gallery.search.utils;

import com.miui.gallery.assistant.manager.MediaFeatureManager;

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
}
