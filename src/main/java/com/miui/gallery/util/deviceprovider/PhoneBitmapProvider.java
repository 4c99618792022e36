/*
 * Phone bitmap provider that hands sizing and decoding to the miui ImageUtils helpers;
 * setBlurBackground does nothing on phones.
 */
package com.miui.gallery.util.deviceprovider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.ui.StaticBackground;

import miui.util.ImageUtils;
import miui.util.InputStreamLoader;

public class PhoneBitmapProvider implements BitmapProviderInterface {
    public BitmapFactory.Options getBitmapSize(String path) {
        return ImageUtils.getBitmapSize(path);
    }

    /**
     * Both decode overloads wrap their source, bytes or a path, in an InputStreamLoader and ask
     * ImageUtils for a bitmap at the requested width and height.
     */
    public Bitmap decodeBitmap(byte[] picData, int width, int height) {
        return ImageUtils.getBitmap(new InputStreamLoader(picData), width, height);
    }

    public Bitmap decodeBitmap(String path, int width, int height) {
        return ImageUtils.getBitmap(new InputStreamLoader(path), width, height);
    }

    public void setBlurBackground(GalleryActivity activity, MediaItem item, StaticBackground staticBackground) {
    }
}
