package com.miui.gallery.util.uil;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.sdk.download.ImageDownloader;
import com.miui.gallery.sdk.download.assist.DownloadFailReason;
import com.miui.gallery.sdk.download.assist.DownloadedItem;
import com.miui.gallery.sdk.download.listener.DownloadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Objects;

/**
 * Shows a cloud item's image in a view through the image loader: the gallery's downloader finds the file of the
 * asked kind (sdk.download.ImageDownloader), and the file is then shown, cut to the face region when there is one.
 * A view bound to another uri meanwhile is left as it is. The listener of the view's {@link CloudImageHolder} hears
 * of the downloaded file.
 */
public class CloudImageLoader {
    private static final CloudImageLoader sInstance = new CloudImageLoader();

    /** A loading listener that also hears where a cloud item's file was found. */
    public interface CloudImageLoadingListener extends ImageLoadingListener {
        void onLoadingFileComplete(String loadingUri, DownloadType downloadType, String downloadedPath);
    }

    private CloudImageLoader() {
    }

    public static CloudImageLoader getInstance() {
        return sInstance;
    }

    /**
     * noPlaceholder keeps what the view shows while the file is looked for (else the options' loading image);
     * keepOnFail keeps it when no file is found (else the options' failure image).
     */
    public void displayImage(Uri uri, DownloadType type, ImageView view, DisplayImageOptions options, ImageSize size,
            RectF regionDecodeRect, boolean noPlaceholder, boolean keepOnFail) {
        if (uri == null || view == null) {
            return;
        }
        if (!noPlaceholder && options != null && options.shouldShowImageOnLoading()) {
            view.setImageDrawable(options.getImageOnLoading(view.getResources()));
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ImageDownloader.getInstance().load(uri, type, null, new DownloadListener() {
            @Override
            public void onDownloadSuccess(Uri downloaded, DownloadType downloadType, DownloadedItem item) {
                mainHandler.post(() -> {
                    if (!isBoundTo(view, uri)) {
                        return;
                    }
                    String path = item.getFilePath();
                    RegionImageLoader.displayImage(com.nostra13.universalimageloader.core.download.ImageDownloader
                                    .Scheme.FILE.wrap(path), new ImageViewAware(view), options, size, null, null,
                            regionDecodeRect);
                    CloudImageLoadingListener listener = CloudImageHolder.getImageHolder(view).getImageLoadingListener();
                    if (listener != null) {
                        listener.onLoadingFileComplete(uri.toString(), downloadType, path);
                    }
                });
            }

            @Override
            public void onDownloadFail(Uri failed, DownloadType downloadType, DownloadFailReason reason) {
                mainHandler.post(() -> {
                    if (!keepOnFail && isBoundTo(view, uri) && options != null && options.shouldShowImageOnFail()) {
                        view.setImageDrawable(options.getImageOnFail(view.getResources()));
                    }
                });
            }
        });
    }

    private static boolean isBoundTo(View view, Uri uri) {
        Uri bound = CloudImageHolder.getImageHolder(view).getUri();
        return bound == null || Objects.equals(bound, uri);
    }
}
