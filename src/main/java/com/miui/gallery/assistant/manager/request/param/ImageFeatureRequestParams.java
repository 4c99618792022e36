package com.miui.gallery.assistant.manager.request.param;

import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.sdk.download.DownloadType;

/**
 * The input of an image-feature algorithm request: the media item whose image it reads, whether
 * that image may be fetched when it is not on the device (and of which size), and whether a
 * cached result makes the request give null.
 */
public abstract class ImageFeatureRequestParams<I> implements RequestParams<I> {
    public final MediaFeatureItem mMediaFeatureItem;
    public final boolean mShouldDownloadIfNotExist;
    public final boolean mShouldReturnNullIfCached;
    public final DownloadType mDownloadType;

    public ImageFeatureRequestParams(MediaFeatureItem item) {
        this(item, false, false, DownloadType.THUMBNAIL);
    }

    public ImageFeatureRequestParams(MediaFeatureItem item, boolean shouldDownloadIfNotExist, boolean shouldReturnNullIfCached, DownloadType downloadType) {
        mMediaFeatureItem = item;
        mShouldDownloadIfNotExist = shouldDownloadIfNotExist;
        mShouldReturnNullIfCached = shouldReturnNullIfCached;
        mDownloadType = downloadType;
    }

    public MediaFeatureItem getMediaFeatureItem() {
        return mMediaFeatureItem;
    }
}
