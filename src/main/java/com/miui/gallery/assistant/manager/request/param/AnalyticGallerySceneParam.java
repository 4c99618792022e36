/*
 * Holds the items and flags of a scene request. getAlgorithmRequestInputs may first store a
 * fetched file path on each item, then returns the same list, so each item's getGuaranteePath
 * prefers that fetched file over its own paths.
 */
package com.miui.gallery.assistant.manager.request.param;

import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.assistant.process.BaseImageTask;
import com.miui.gallery.sdk.download.DownloadType;

import java.util.List;

/**
 * Request input for scene analysis: the items, whether the scene tags are calculated, and whether
 * the items' files are fetched first (thumbnails of images, originals of videos).
 */
public class AnalyticGallerySceneParam implements RequestParams<List<MediaFeatureItem>> {
    public List<MediaFeatureItem> mItems;
    public boolean mIsSceneTagCalculate;
    public boolean mIsDownloadImage;
    public boolean mIsDownloadVideo;

    public AnalyticGallerySceneParam(List<MediaFeatureItem> items, boolean isSceneTagCalculate,
            boolean isDownloadImage, boolean isDownloadVideo) {
        mItems = items;
        mIsSceneTagCalculate = isSceneTagCalculate;
        mIsDownloadImage = isDownloadImage;
        mIsDownloadVideo = isDownloadVideo;
    }

    public boolean isSceneTagCalculate() {
        return mIsSceneTagCalculate;
    }

    @Override
    public List<MediaFeatureItem> getAlgorithmRequestInputs() {
        // With both download flags false the items pass through untouched, and getGuaranteePath
        // falls back to each item's image path.
        if (mIsDownloadImage || mIsDownloadVideo) {
            for (MediaFeatureItem item : mItems) {
                // The image branch is tried first, so only an item that is not taken as an image
                // can get the original. An item that is neither image nor video keeps its download
                // path as it was.
                if (mIsDownloadImage && item.isImage()) {
                    item.setDownloadPath(BaseImageTask.getFilePath(item, DownloadType.THUMBNAIL, true).get());
                } else if (mIsDownloadVideo && item.isVideo()) {
                    item.setDownloadPath(BaseImageTask.getFilePath(item, DownloadType.ORIGIN, true).get());
                }
            }
        }
        return mItems;
    }
}
