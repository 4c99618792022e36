/*
 * Supplies a list of media feature items as algorithm input, first binding file paths onto them
 * when either download flag is set. getAlgorithmRequestInputs calls bindDownloadPath only in that
 * case. The returned list is the same list given to the constructor, changed in place, so callers
 * holding that list also see the new paths.
 */
package com.miui.gallery.assistant.manager.request.param;

import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.assistant.process.BaseImageTask;
import com.miui.gallery.sdk.download.DownloadType;

import java.util.List;

public class AnalyticGalleryFaceParam implements RequestParams<List<MediaFeatureItem>> {
    public List<MediaFeatureItem> mClusterItems;
    public boolean mIsDownloadImage;
    public boolean mIsDownloadVideo;

    public AnalyticGalleryFaceParam(List<MediaFeatureItem> list, boolean isDownloadImage, boolean isDownloadVideo) {
        mClusterItems = list;
        this.mIsDownloadImage = isDownloadImage;
        this.mIsDownloadVideo = isDownloadVideo;
    }

    @Override
    public List<MediaFeatureItem> getAlgorithmRequestInputs() {
        if (mIsDownloadImage || mIsDownloadVideo) {
            bindDownloadPath();
        }
        return mClusterItems;
    }

    public final void bindDownloadPath() {
        for (MediaFeatureItem item : mClusterItems) {
            // Images are tested first, so an item that reports both image and video gets the
            // THUMBNAIL path. Items that match neither enabled flag keep whatever download path
            // they already had.
            if (mIsDownloadImage && item.isImage()) {
                String path = BaseImageTask.getFilePath(item, DownloadType.THUMBNAIL, true).get();
                item.setDownloadPath(path);
            } else if (mIsDownloadVideo && item.isVideo()) {
                String path = BaseImageTask.getFilePath(item, DownloadType.ORIGIN, true).get();
                item.setDownloadPath(path);
            }
        }
    }
}
