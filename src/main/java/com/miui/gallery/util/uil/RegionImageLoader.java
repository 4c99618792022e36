package com.miui.gallery.util.uil;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.ImageView;

import com.miui.gallery.GalleryApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * The face cells' image loads with a face region: the image loader's own displayImage, whose decoded bitmap is cut
 * to the region (fractions of the image's width and height) before it is shown. A cut bitmap is not kept in the
 * loader's memory cache, which keys by uri and size alone. The loader is set up on first use.
 */
public class RegionImageLoader {
    private RegionImageLoader() {
    }

    public static ImageLoader getLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(GalleryApp.sGetAndroidContext()));
        }
        return loader;
    }

    public static void displayImage(String uri, ImageView view, DisplayImageOptions options,
            ImageLoadingListener listener, RectF region) {
        displayImage(uri, new ImageViewAware(view), options, null, listener, null, region);
    }

    public static void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageSize size,
            ImageLoadingListener listener, ImageLoadingProgressListener progressListener, RectF region) {
        getLoader().displayImage(uri, imageAware, withRegion(options, region), size, listener, progressListener);
    }

    static DisplayImageOptions withRegion(DisplayImageOptions options, RectF region) {
        if (region == null || region.isEmpty()) {
            return options;
        }
        RectF cut = new RectF(region);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (options != null) {
            builder.cloneFrom(options);
        }
        return builder.cacheInMemory(false).preProcessor(bitmap -> cutRegion(bitmap, cut)).build();
    }

    /** The part of the bitmap that the region names, kept inside the bitmap; the bitmap itself when none is left. */
    static Bitmap cutRegion(Bitmap bitmap, RectF region) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = Math.max(0, Math.round(region.left * width));
        int top = Math.max(0, Math.round(region.top * height));
        int right = Math.min(width, Math.round(region.right * width));
        int bottom = Math.min(height, Math.round(region.bottom * height));
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
