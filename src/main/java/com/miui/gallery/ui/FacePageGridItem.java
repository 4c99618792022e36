/*
 * Grid cell for a face page that draws a face region decoded from a local file and, if that fails,
 * from the cloud. bindImage stores the uri, MICRO type, options, inherited image size and face
 * rectangle in the image view's CloudImageHolder, then starts the local region decode with the
 * holder's listener. A failed load reaches bindCloudImage through that listener. bindCloudImage
 * passes holders without a region to the inherited behaviour and otherwise downloads with the
 * region applied.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.miui.gallery.cloud.NetworkUtils;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.util.uil.CloudImageHolder;
import com.miui.gallery.util.uil.CloudImageLoader;
import com.miui.gallery.util.uil.RegionImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class FacePageGridItem extends MicroThumbGridItem {

    public FacePageGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the cover view in FaceDisplayItemPreferFromThumbnailSource, this sends no THUMBNAIL
     * upgrade after the local load; the cloud is reached only through the failure callback.
     */
    public void bindImage(String localPath, Uri uri, DisplayImageOptions options, RectF faceRegionRectF) {
        setCloudHolder(uri, options, faceRegionRectF);
        RegionImageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(localPath), mImageAware, options, mImageSize,
                    CloudImageHolder.getImageHolder(mImageView).getImageLoadingListener(), null, faceRegionRectF);
    }

    private void setCloudHolder(Uri uri, DisplayImageOptions options, RectF faceRegionRectF) {
        CloudImageHolder holder = CloudImageHolder.getImageHolder(mImageView);
        CloudImageLoader.CloudImageLoadingListener listener = holder.getImageLoadingListener();
        // Builds a listener only when the holder has none yet, so a recycled grid cell keeps its
        // first listener across binds.
        if (listener == null) {
            listener = new CloudImageLoader.CloudImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    bindCloudImage(CloudImageHolder.getImageHolder(view));
                }

                @Override
                public void onLoadingFileComplete(String loadingUri, DownloadType downloadType, String downloadedPath) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            };
        }
        holder.set(uri, DownloadType.MICRO, options, mImageSize, listener, null, faceRegionRectF);
    }

    @Override
    protected void bindCloudImage(CloudImageHolder holder) {
        // A null region means an uncropped item, so the superclass path handles it. With a region,
        // a metered network gets MICRO and any other network gets THUMBNAIL, both cropped to that
        // region.
        if (holder.getRegionDecodeRect() == null) {
            super.bindCloudImage(holder);
        } else {
            if (NetworkUtils.isActiveNetworkMetered()) {
                CloudImageLoader.getInstance().displayImage(holder.getUri(), DownloadType.MICRO, mImageView, holder.getDisplayImageOptions(), holder.getImageSize(), holder.getRegionDecodeRect(), true, false);
            } else {
                CloudImageLoader.getInstance().displayImage(holder.getUri(), DownloadType.THUMBNAIL, mImageView, holder.getDisplayImageOptions(), holder.getImageSize(), holder.getRegionDecodeRect(), true, false);
            }
        }
    }
}
