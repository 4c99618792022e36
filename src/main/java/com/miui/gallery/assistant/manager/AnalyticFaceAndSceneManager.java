package com.miui.gallery.assistant.manager;

import com.miui.gallery.assistant.manager.request.AnalyticGalleryFaceRequest;
import com.miui.gallery.assistant.manager.request.AnalyticGallerySceneRequest;
import com.miui.gallery.assistant.manager.request.param.AnalyticGallerySceneParam;
import com.miui.gallery.assistant.manager.result.AlgorithmResult;
import com.miui.gallery.assistant.model.MediaFeatureItem;

import java.util.Collections;
import java.util.List;

/**
 * Runs the face and scene analysis requests of the gallery's media, one at a time.
 */
public class AnalyticFaceAndSceneManager {
    private static final AnalyticFaceAndSceneManager INSTANCE = new AnalyticFaceAndSceneManager();

    public static AnalyticFaceAndSceneManager getInstance() {
        return INSTANCE;
    }

    /**
     * Videos are analysed where the device makes stories (not in its low-memory mode).
     */
    public static boolean isDeviceSupportVideo() {
        return MediaFeatureManager.isDeviceSupportStoryFunction();
    }

    /**
     * Runs a face request on the items and waits for its result.
     *
     * @param save unused: the request itself says whether it saves (its isNeedSaveResult)
     * @param extra unused
     */
    public synchronized AlgorithmResult analyticGalleryFaceSync(AnalyticGalleryFaceRequest request,
            List<MediaFeatureItem> items, boolean save, Object extra) {
        if (request == null || request.isCancelled()) {
            return null;
        }
        return request.process(items);
    }

    /**
     * Runs a scene request on the items and waits for its result.
     *
     * @param save unused: the request itself says whether it saves (its isNeedSaveResult)
     * @param extra unused
     */
    public synchronized AlgorithmResult analyticGallerySceneSync(AnalyticGallerySceneRequest request,
            List<MediaFeatureItem> items, boolean save, Object extra) {
        if (request == null || request.isCancelled()) {
            return null;
        }
        return request.process(items);
    }

    /**
     * Tags the scenes of one item and saves them.
     *
     * @param downloadFile whether the item's file is fetched first
     */
    public AlgorithmResult analyticSceneTagSync(MediaFeatureItem item, boolean downloadFile) {
        if (item == null) {
            return null;
        }
        AnalyticGallerySceneParam param = new AnalyticGallerySceneParam(
                Collections.singletonList(item), true, downloadFile, downloadFile);
        AnalyticGallerySceneRequest request = new AnalyticGallerySceneRequest(
                AlgorithmRequest.Priority.PRIORITY_HIGH, param, true);
        return analyticGallerySceneSync(request, param.getAlgorithmRequestInputs(), true, null);
    }
}
