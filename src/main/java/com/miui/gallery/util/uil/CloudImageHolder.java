package com.miui.gallery.util.uil;

import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import com.miui.gallery.sdk.download.DownloadType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * What a view was last bound to for its cloud image: the download uri and kind, the options, the size, the face
 * region and the listener that falls back to the cloud (a progress listener is not kept: the cloud loads
 * report none). One holder a view, kept while the view lives.
 */
public class CloudImageHolder {
    private static final Map<View, CloudImageHolder> sHolders = new WeakHashMap<>();

    private Uri mUri;
    private DownloadType mDownloadType;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageSize mImageSize;
    private CloudImageLoader.CloudImageLoadingListener mImageLoadingListener;
    private RectF mRegionDecodeRect;

    public static CloudImageHolder getImageHolder(View view) {
        synchronized (sHolders) {
            CloudImageHolder holder = sHolders.get(view);
            if (holder == null) {
                holder = new CloudImageHolder();
                sHolders.put(view, holder);
            }
            return holder;
        }
    }

    public void set(Uri uri, DownloadType type, DisplayImageOptions options, ImageSize size,
            CloudImageLoader.CloudImageLoadingListener listener, ImageLoadingProgressListener progressListener,
            RectF regionDecodeRect) {
        mUri = uri;
        mDownloadType = type;
        mDisplayImageOptions = options;
        mImageSize = size;
        mImageLoadingListener = listener;
        mRegionDecodeRect = regionDecodeRect;
    }

    public Uri getUri() {
        return mUri;
    }

    public DownloadType getDownloadType() {
        return mDownloadType;
    }

    public DisplayImageOptions getDisplayImageOptions() {
        return mDisplayImageOptions;
    }

    public ImageSize getImageSize() {
        return mImageSize;
    }

    public CloudImageLoader.CloudImageLoadingListener getImageLoadingListener() {
        return mImageLoadingListener;
    }

    public RectF getRegionDecodeRect() {
        return mRegionDecodeRect;
    }
}
