package com.miui.gallery.assistant.manager;

import android.text.TextUtils;

import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the features that the image analysis stored for the media (their scene tags, MediaScene) in step with
 * the media: when the cloud manager deletes images, their features go too. Only the members that the cloud
 * manager and the home pager call.
 */
public class MediaFeatureManager {
    private static final String TAG = "MediaFeatureManager";
    private static final MediaFeatureManager INSTANCE = new MediaFeatureManager();

    public static MediaFeatureManager getInstance() {
        return INSTANCE;
    }

    /** The image with this cloud id was deleted. */
    public void onImageDelete(long id) {
        onImageBatchDelete(Collections.singletonList(id));
    }

    /** The images with these cloud ids were deleted: their features are dropped. */
    public void onImageBatchDelete(List<Long> ids) {
        if (!BaseMiscUtil.isValid(ids)) {
            return;
        }
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        int count = GalleryEntityManager.getInstance().deleteCount(MediaScene.class,
                "mediaId IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")", args);
        DefaultLogger.d(TAG, "onImageBatchDelete %d images, %d features", ids.size(), count);
    }

    /**
     * Stories are made on the device from the scanned media: a phone or pad of this build does it, a device in
     * its low-memory mode does not.
     */
    public static boolean isDeviceSupportStoryFunction() {
        return !BaseBuildUtil.isLowRamDevice();
    }

    /** Stories are generated where the device supports the story function. */
    public static boolean isStoryGenerateEnable() {
        return isDeviceSupportStoryFunction();
    }

    /**
     * The image analysis (the scene tags of the media, which the AI albums and the "more" list's cards and
     * documents come from) runs on the device where it supports it: not in its low-memory mode.
     */
    public static boolean isImageFeatureCalculationEnable() {
        return !BaseBuildUtil.isLowRamDevice();
    }
}
