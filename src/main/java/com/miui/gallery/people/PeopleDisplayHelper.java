/*
 * Binds a people image in two steps: a first load whose size is chosen by the network, then, when
 * the caller asked for MICRO, a second THUMBNAIL load through CloudImageLoader.
 */
package com.miui.gallery.people;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.glide.BindImageHelper;
import com.miui.gallery.util.glide.CloudImageLoader;

public class PeopleDisplayHelper {

    public static void bindImage(ImageView imageView, String source, Uri path, RequestOptions options, DownloadType downloadType) {
        // The downloadType argument does not pick this size: a metered network gives MICRO, any
        // other gives THUMBNAIL.
        BindImageHelper.bindImage(source, path, BaseNetworkUtils.isActiveNetworkMetered() ? DownloadType.MICRO : DownloadType.THUMBNAIL, imageView, options, true, true);
        // The upgrade needs a non-empty source, a non-null path and an unmetered network.
        if (DownloadType.MICRO == downloadType && !TextUtils.isEmpty(source) && path != null &&
                !BaseNetworkUtils.isActiveNetworkMetered()) {
            CloudImageLoader.getInstance().displayImage(path, DownloadType.THUMBNAIL, imageView, options, true, false);
        }
    }
}
