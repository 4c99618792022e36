/*
 * Shows a face crop in the cover image view, preferring the local file and going to the cloud for
 * a larger or missing copy. bindImage first fills the view's CloudImageHolder with the uri, MICRO
 * type, options, micro target size, listener and face region. It then decodes that region from the
 * local path through RegionImageLoader. The holder is the shared state: the failure listener and
 * the thumbnail upgrade both read their request back from it, so it must be filled before either
 * load starts.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miui.gallery.Config;
import com.miui.gallery.cloud.NetworkUtils;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.util.uil.CloudImageHolder;
import com.miui.gallery.util.uil.CloudImageLoader;
import com.miui.gallery.util.uil.RegionImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class FaceDisplayItemPreferFromThumbnailSource extends RelativeLayout {
    protected ImageView mCover;

    public FaceDisplayItemPreferFromThumbnailSource(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The local decode always runs first. A cloud THUMBNAIL request follows only when type is
     * MICRO, localPath is non-empty and the network is not metered. For example, MICRO with
     * "/a.jpg" on an unmetered link gets both loads, while a THUMBNAIL type or a metered link
     * stops after the local load.
     */
    public void bindImage(String localPath, Uri uri, DisplayImageOptions options, RectF faceRegionRectF, DownloadType type) {
        setCloudHolder(uri, options, faceRegionRectF);
        RegionImageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(localPath), new ImageViewAware(mCover), options, Config.ThumbConfig.get().sMicroTargetSize,
                    CloudImageHolder.getImageHolder(mCover).getImageLoadingListener(), null, faceRegionRectF);
        if (DownloadType.MICRO != type || TextUtils.isEmpty(localPath) || NetworkUtils.isActiveNetworkMetered()) {
            return;
        }
        // Reads the uri, options, size and region back from the holder filled by setCloudHolder,
        // so the upgrade uses the same face crop as the local load.
        CloudImageHolder holder = CloudImageHolder.getImageHolder(mCover);
        CloudImageLoader.getInstance().displayImage(holder.getUri(), DownloadType.THUMBNAIL, mCover, holder.getDisplayImageOptions(), holder.getImageSize(), holder.getRegionDecodeRect(), true, true);
    }

    private void setCloudHolder(Uri uri, DisplayImageOptions options, RectF faceRegionRectF) {
        CloudImageHolder holder = CloudImageHolder.getImageHolder(mCover);
        CloudImageLoader.CloudImageLoadingListener listener = holder.getImageLoadingListener();
        // Builds a listener only when the holder has none yet, so rebinding the same view keeps
        // its first listener.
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
        holder.set(uri, DownloadType.MICRO, options, Config.ThumbConfig.get().sMicroTargetSize, listener, null, faceRegionRectF);
    }

    /**
     * Runs when the local load fails. A metered network gets the smaller MICRO download and any
     * other network gets THUMBNAIL; both keep the holder's region so the face stays cropped.
     */
    private void bindCloudImage(CloudImageHolder holder) {
        if (NetworkUtils.isActiveNetworkMetered()) {
            CloudImageLoader.getInstance().displayImage(holder.getUri(), DownloadType.MICRO, mCover, holder.getDisplayImageOptions(), holder.getImageSize(), holder.getRegionDecodeRect(), true, false);
        } else {
            CloudImageLoader.getInstance().displayImage(holder.getUri(), DownloadType.THUMBNAIL, mCover, holder.getDisplayImageOptions(), holder.getImageSize(), holder.getRegionDecodeRect(), true, false);
        }
    }

}
