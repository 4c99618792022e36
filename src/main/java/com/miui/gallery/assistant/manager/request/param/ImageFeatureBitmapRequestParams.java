/*
 * Produces a scaled Bitmap of one media item as algorithm input. It uses the same
 * local-path-then-getFilePath lookup as the BGR variant but returns the bitmap itself.
 */
package com.miui.gallery.assistant.manager.request.param;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.assistant.process.BaseImageTask;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.util.assistant.ImageUtil;

public class ImageFeatureBitmapRequestParams extends ImageFeatureRequestParams<Bitmap> {
    /**
     * Fixes the cached flag to true and the download type to MICRO, so only the
     * download-if-missing choice is left to the caller.
     */
    public ImageFeatureBitmapRequestParams(MediaFeatureItem item, boolean shouldDownloadIfNotExist) {
        super(item, shouldDownloadIfNotExist, true, DownloadType.MICRO);
    }

    @Override
    public Bitmap getAlgorithmRequestInputs() {
        if (mMediaFeatureItem == null) {
            return null;
        }
        String localFile = mMediaFeatureItem.getImagePath();
        if (TextUtils.isEmpty(localFile) && mShouldDownloadIfNotExist) {
            localFile = BaseImageTask.getFilePath(mMediaFeatureItem, mDownloadType, true).get();
        }
        // This can return null, as the null item check above does. The bitmap is not recycled
        // here, so the caller owns it.
        return ImageUtil.getScaledBitmap(localFile);
    }
}
