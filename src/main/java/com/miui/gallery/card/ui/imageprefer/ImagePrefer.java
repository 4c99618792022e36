/*
 * Entry point for choosing images. It holds the candidate list and the prefer type, picks one
 * strategy, and runs it; the result reaches the caller only through the callback. IAA scoring is
 * chosen when prefer is set and the AI core supports the crop algorithm. Feature-based choice is
 * used when features are ready for every candidate id. Otherwise the time-based default is used. A
 * null callback or an empty list returns without any callback.
 */
package com.miui.gallery.card.ui.imageprefer;

import com.miui.gallery.assistant.cache.MediaFeatureCacheManager;
import com.miui.gallery.search.utils.depend.AiCoreSupportHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 精选选图算法封装, 策略模式
 */
public class ImagePrefer {
    /**
     * Not copied here; each strategy copies it before changing anything.
     */
    public List<ImagePreferInfo> mImages;

    public int mPreferType;

    public ImagePrefer(List<ImagePreferInfo> images, int preferType) {
        mImages = images;
        mPreferType = preferType;
    }

    public void filter(IPreferredCallback callback, boolean prefer) {
        if (callback == null) {
            DefaultLogger.w("ImagePreferStrategy", "filter, callback is null, return.");
            return;
        }
        // The callback is not invoked at all in this case, not even with null.
        if (mImages == null || mImages.isEmpty()) {
            DefaultLogger.e("ImagePreferStrategy", "filter error, callback or images is null!");
            return;
        }

        BaseImagePreferStrategy strategy = getImagePreferStrategy(callback, prefer);
        // Must be set before filter, because the IAA strategy reads the type during doFilter.
        strategy.setPreferType(mPreferType);
        strategy.filter(mImages);
    }

    /**
     * 选图策略
     * 1.prefer且AI能力支持IAA裁剪算法时使用IAA预测分数选图
     * 2.媒体特征统计完成时使用算法选图
     * 3.否则使用默认选图
     *
     * @param preferCallback 选图完成回调
     * @param prefer         是否使用IAA预测分数选图
     * @return BaseImagePreferStrategy选图策略
     */
    public final BaseImagePreferStrategy getImagePreferStrategy(IPreferredCallback preferCallback, boolean prefer) {
        DefaultLogger.w("ImagePreferStrategy", "getImagePreferStrategy prefer: " + prefer);

        if (prefer && AiCoreSupportHelper.INSTANCE.isAiCoreSupportIaaCropAlgo()) {
            return new IaaScorePreferStrategy(preferCallback);
        }

        if (useAI()) {
            return new AlgoPreferStrategy(preferCallback);
        } else {
            return new DefaultPreferStrategy(preferCallback);
        }
    }

    public final boolean useAI() {
        // 检查图片集合的媒体特征是否已统计完成
        Set<Long> mediaIds = new HashSet<>();
        for (ImagePreferInfo info : mImages) {
            mediaIds.add(info.getMediaId());
        }
        return MediaFeatureCacheManager.getInstance().isAIReady(mediaIds);
    }
}
