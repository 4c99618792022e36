package com.miui.gallery.util.glide;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.miui.gallery.sdk.download.DownloadType;

/**
 * Shows the image of a media item's uri (its cloud download uri or a content uri) in a view, in the size that the
 * download type names, through BindImageHelper's Glide binding. Written from its callers (the people pages).
 */
public class CloudImageLoader {
    private static final CloudImageLoader sInstance = new CloudImageLoader();

    private CloudImageLoader() {
    }

    public static CloudImageLoader getInstance() {
        return sInstance;
    }

    /**
     * Whether the file of the uri is being downloaded in the size of the type. Images are shown from the files on
     * the device here (BindImageHelper's Glide binding); no download request is made, so none is running.
     */
    public boolean isRequesting(Uri uri, DownloadType type) {
        return false;
    }

    /** noPlaceholder keeps what the view shows until the image is there; thumbnailFirst as BindImageHelper's. */
    public void displayImage(Uri uri, DownloadType type, ImageView view, RequestOptions options, boolean noPlaceholder,
            boolean thumbnailFirst) {
        BindImageHelper.bindImage(null, uri, type, view, options, noPlaceholder, thumbnailFirst);
    }
}
