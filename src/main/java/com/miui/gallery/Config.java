package com.miui.gallery;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.miui.gallery.app.AndroidContext;
import com.miui.gallery.util.BaseBuildUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;


/**
 * The present app's display settings for the thumbnail grids and the photo tiles (the old GL app's settings are
 * com.miui.gallery.app.Config). Written from its callers.
 */
public final class Config {

    private Config() {
    }

    /** What the secret album takes. */
    public static final class SecretAlbumConfig {
        private SecretAlbumConfig() {
        }

        /** Videos go into the secret album too: their files are encrypted in their header (SecretAlbumUtils). */
        public static boolean isVideoSupported() {
            return true;
        }
    }

    public static final class ThumbConfig {
        private static volatile ThumbConfig sInstance;

        /** Decoded size of a grid thumbnail. */
        public ImageSize sMicroTargetSize;
        public int sMicroThumbColumnsPortrait;
        public int sMicroThumbColumnsLand;
        /** How many thumbnails one screen shows in portrait. */
        public int sPredictItemsOneScreen;

        private ThumbConfig() {
            updateConfig();
        }

        public static ThumbConfig get() {
            if (sInstance == null) {
                synchronized (ThumbConfig.class) {
                    if (sInstance == null) {
                        sInstance = new ThumbConfig();
                    }
                }
            }
            return sInstance;
        }

        /** Reads the columns and the thumbnail size again from the current resources (after a configuration change). */
        public void updateConfig() {
            Context context = AndroidContext.sGetAndroidContext();
            Resources res = context.getResources();
            sMicroThumbColumnsPortrait = res.getInteger(R.integer.thumbnail_columns);
            sMicroThumbColumnsLand = res.getInteger(R.integer.thumbnail_columns_land);
            int size = res.getDimensionPixelSize(R.dimen.micro_thumb_size_normal);
            sMicroTargetSize = new ImageSize(size, size);
            Configuration configuration = res.getConfiguration();
            boolean land = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            int portraitWidth = land ? res.getDisplayMetrics().heightPixels : res.getDisplayMetrics().widthPixels;
            int portraitHeight = land ? res.getDisplayMetrics().widthPixels : res.getDisplayMetrics().heightPixels;
            int columnWidth = Math.max(1, portraitWidth / Math.max(1, sMicroThumbColumnsPortrait));
            int rows = portraitHeight / columnWidth + 1;
            sPredictItemsOneScreen = rows * sMicroThumbColumnsPortrait;
        }

        /** Grid thumbnails decode as RGB_565 on a low-end device, else ARGB_8888. */
        public static Bitmap.Config getMicroThumbConfig() {
            return BaseBuildUtil.isLowRamDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        }
    }

    /** The home grid's multi-image cache (PictureViewCacheManager: the month and year views' tiles). */
    public static final class MultiImageConfig {
        public static final boolean SUPPORT_MULTI_IMAGE_CACHE = true;
    }

    public static final class TileConfig {
        private TileConfig() {
        }

        /** Photo page tiles decode as RGB_565 on a low-end device, else ARGB_8888. */
        public static Bitmap.Config getBitmapConfig() {
            return ThumbConfig.getMicroThumbConfig();
        }
    }
}
