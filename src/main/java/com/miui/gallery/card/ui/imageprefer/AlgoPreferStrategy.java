/*
 * Chooses images using cached media features, and is reached only when the input holds more than
 * the upper limit. It first removes screenshots, then drops all but one member of each feature
 * group. After each removal it tops the list back up from the removed images if too few remain,
 * and it stops as soon as the count lies within the limits. If neither check passes, it orders the
 * remaining images by feature and caps the result.
 */
package com.miui.gallery.card.ui.imageprefer;

import com.miui.gallery.assistant.cache.MediaFeatureCacheManager;
import com.miui.gallery.assistant.model.TinyMediaFeature;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 精选图片策略, 使用媒体特征（算法）优化选图结果
 */
public class AlgoPreferStrategy extends BaseImagePreferStrategy {

    private static final String TAG = "AlgoPreferStrategy";

    public AlgoPreferStrategy(IPreferredCallback callback) {
        super(callback);
    }

    @Override
    public void doFilter() {
        DefaultLogger.i(TAG, "use ai.");

        List<ImagePreferInfo> screenShots = filterScreenShot();
        if (doFinalCheckAndCallback(screenShots)) {
            return;
        }

        // 去重.
        List<ImagePreferInfo> duplicateImages = deduplicate();
        if(doFinalCheckAndCallback(duplicateImages)){
            DefaultLogger.d(TAG, "deduplicate finish,count check valid, return.");
            return;
        }

        sortAndCallback();
    }

    /**
     * With the defaults this adds removed images only when fewer than 3 remain. It then fills
     * toward 3 × 10 = 30. For example, with 1 left and 40 removed, it takes the first 29 removed
     * images, giving exactly 30. With only 1 removed, the total is 2, which is still too few, so
     * it returns false. It returns true only after it has sent the result itself.
     */
    public final boolean doFinalCheckAndCallback(List<ImagePreferInfo> finalFilterImages) {
        if (lowerLimit()) {
            int needMinImages = getLimitMin() * 10;
            int supplementNum = needMinImages - mImages.size();
            if (finalFilterImages != null) {
                //截取靠前的一部分
                if (finalFilterImages.size() >= supplementNum) {
                    for (int i = 0; i < supplementNum; i++) {
                        mImages.add(finalFilterImages.get(i));
                    }
                } else {
                    mImages.addAll(finalFilterImages);
                }
            }
        }
        if (countValidCheck()) {
            sortAndCallback();
            return true;
        }
        return false;
    }

    public final void sortAndCallback() {
        // 使用TreeMap，按TinyMediaFeature的顺序排序.
        Map<TinyMediaFeature, ImagePreferInfo> featureInfoMap = new TreeMap<>();
        for (ImagePreferInfo info : mImages) {
            TinyMediaFeature feature = MediaFeatureCacheManager.getInstance().getImageFeature(info.getMediaId());
            // Images with no cached feature are left out of the result.
            if (feature == null) {
                continue;
            }
            featureInfoMap.put(feature, info);
            // The size check runs after the put and stops once the map holds getLimitMax() entries,
            // 30 by default.
            if (featureInfoMap.size() >= getLimitMax()) {
                break;
            }
        }
        // values() follows ascending key order, so the callback receives the images in feature
        // order.
        List<ImagePreferInfo> preferImages = new ArrayList<>(featureInfoMap.values());
        if (mReference != null && mReference.get() != null) {
            mReference.get().onResultPreferInfo(preferImages);
        }
    }

    /**
     * 连拍取单张+图像比较类似的取单张
     *
     * @return 被过滤掉的图片的集合
     */
    public final List<ImagePreferInfo> deduplicate() {
        List<Long> inputIds = new ArrayList<>();
        List<Long> ignoreIds = new ArrayList<>();
        for (ImagePreferInfo info : mImages) {
            inputIds.add(info.getMediaId());
        }

        for (ImagePreferInfo info : mImages) {
            // 根据特征值分数进行排序.
            TreeMap<Double, Long> sortedGroup = MediaFeatureCacheManager.getInstance().getGroupImageMediaIdsByScoreSort(info.getMediaId());
            if (sortedGroup == null) {
                DefaultLogger.i(TAG, "deduplicate image media feature group is null, continue.");
                continue;
            }
            boolean hadDeal = false;
            for (Map.Entry<Double, Long> entry : sortedGroup.entrySet()) {
                long id = entry.getValue();
                // Group members outside the current input are neither kept nor flagged.
                if (!inputIds.contains(id)) {
                    continue;
                }
                //连拍中取单张
                if (!hadDeal) {
                    hadDeal = true;
                } else {
                    ignoreIds.add(id);
                }
            }
        }

        Iterator<ImagePreferInfo> infoIterator = mImages.listIterator();
        List<ImagePreferInfo> ignoreImages = new ArrayList<>();
        while (infoIterator.hasNext()) {
            ImagePreferInfo info = infoIterator.next();
            if (ignoreIds.contains(info.getMediaId())) {
                ignoreImages.add(info);
                infoIterator.remove();
            }
        }
        return ignoreImages;
    }
}
