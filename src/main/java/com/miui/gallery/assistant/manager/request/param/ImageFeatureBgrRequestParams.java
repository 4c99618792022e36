/*
 * Turns one media item into BGR pixel input for an algorithm. It reads the item's local image
 * path, falls back to BaseImageTask.getFilePath with the configured download type when allowed,
 * loads a scaled bitmap and packs its BGR pixels with the bitmap's width and height.
 */
package com.miui.gallery.assistant.manager.request.param;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.assistant.process.BaseImageTask;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.util.assistant.ImageUtil;

public class ImageFeatureBgrRequestParams extends ImageFeatureRequestParams<BgrParams> {
    public ImageFeatureBgrRequestParams(MediaFeatureItem item) {
        super(item);
    }

    public ImageFeatureBgrRequestParams(MediaFeatureItem item, boolean shouldDownloadIfNotExist, boolean shouldReturnNullIfCached, DownloadType downloadType) {
        super(item, shouldDownloadIfNotExist, shouldReturnNullIfCached, downloadType);
    }

    @Override
    public BgrParams getAlgorithmRequestInputs() {
        if (mMediaFeatureItem == null) {
            return null;
        }
        String localFile = mMediaFeatureItem.getImagePath();
        // The fallback runs only when the local path is empty and downloading was requested.
        // Otherwise an empty path goes straight to the bitmap loader.
        if (TextUtils.isEmpty(localFile) && mShouldDownloadIfNotExist) {
            localFile = BaseImageTask.getFilePath(mMediaFeatureItem, mDownloadType, true).get();
        }
        Bitmap bitmap = ImageUtil.getScaledBitmap(localFile);
        // A null bitmap yields null rather than empty params, the same as a null item, so callers
        // must check for null.
        if (bitmap != null) {
            return new BgrParams(ImageUtil.getPixelsBGR(bitmap), bitmap.getWidth(), bitmap.getHeight());
        }
        return null;
    }
}
