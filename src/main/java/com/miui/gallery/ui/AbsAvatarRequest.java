/*
 * Loads an avatar bitmap for the request key. It first looks in the avatar cache under "user_icon"
 * plus the key at screen size. On a miss it fetches the key over HTTP, stores the stream in that
 * cache and keeps the returned bytes. It then decodes them at the subclass's icon size and passes
 * them to createPhoto for final shaping.
 */
package com.miui.gallery.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.miui.gallery.cloud.GalleryMiCloudServerException;
import com.miui.gallery.cloud.NetworkUtils;
import com.miui.gallery.data.AvatarCacheService;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;

public abstract class AbsAvatarRequest extends AbsImageRequest<Bitmap> {
    protected abstract int getIconHeight();

    protected abstract int getIconWidth();

    protected abstract Bitmap createPhoto(Resources resources, Bitmap decodeByteArray);

    public AbsAvatarRequest(ImageView iv, String url) {
        super(url, iv);
    }

    @Override
    public Bitmap computAsync() {
        byte[] data;
        Bitmap result = null;
        // If the referenced view is gone, it returns null without touching the cache or the
        // network.
        ImageView iv = this.mImageViewRef.get();
        if (iv == null) {
            return null;
        }
        AvatarCacheService cacheService = AvatarCacheService.getInstance();
        String cacheKey = getCacheKey();
        data = cacheService.getImageData(cacheKey, GalleryUtils.SCREEN_SIZE);
        if (data == null) {
            InputStream inputStream = requestByteArrayFromNetwork();
            if (inputStream != null) {
                try {
                    // The bytes returned by putImageData become the data to decode; if that is
                    // null, nothing is decoded and null is returned.
                    data = cacheService.putImageData(cacheKey, GalleryUtils.SCREEN_SIZE, inputStream, getIconWidth(), getIconHeight());
                } finally {
                    // Closing in finally releases the network stream even when storing into the
                    // cache throws.
                    GalleryUtils.closeStream(inputStream);
                }
            }
        }
        if (data != null) {
            Bitmap bitmap = ApplicationHelper.getBitmapProvider().decodeBitmap(data, getIconWidth(), getIconHeight());
            result = createPhoto(iv.getResources(), bitmap);
        }
        return result;
    }

    private String getCacheKey() {
        return "user_icon" + getKey();
    }

    private InputStream requestByteArrayFromNetwork() {
        try {
            // The key is used as the request URL; each listed failure is printed and yields null,
            // which makes computAsync return null.
            return NetworkUtils.httpGetRequest(getKey(), null);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (GalleryMiCloudServerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
