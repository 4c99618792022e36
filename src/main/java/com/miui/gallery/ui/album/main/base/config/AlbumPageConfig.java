package com.miui.gallery.ui.album.main.base.config;

import android.content.Context;
import android.content.res.Configuration;

import com.miui.gallery.pinned.utils.GalleryGridDynamicColumnUtil;
import com.miui.gallery.util.ConvertUtils;

/**
 * The layout values of the album pages: the columns of an album grid for a width, and the add-to-album page's
 * side padding and the ids of its buttons; the albums page's grid style, read again on a configuration change.
 */
public class AlbumPageConfig {
    private static final AddToAlbumConfig ADD_TO_ALBUM_CONFIG = new AddToAlbumConfig();
    private static AlbumTabPage sAlbumTabPage;

    public static synchronized AlbumTabPage getAlbumTabConfig() {
        if (sAlbumTabPage == null) {
            sAlbumTabPage = new AlbumTabPage();
        }
        return sAlbumTabPage;
    }

    public static AddToAlbumConfig getAddToAlbumConfig() {
        return ADD_TO_ALBUM_CONFIG;
    }

    /** The columns that the album grid puts in a width (dp); 3 when the width is not known yet. */
    public static int getAlbumGridSpanCount(int widthDp) {
        GalleryGridDynamicColumnUtil.GalleryDisplayInfo displayInfo = GalleryGridDynamicColumnUtil.INSTANCE
                .requestGalleryDisplayInfo(GalleryGridDynamicColumnUtil.INSTANCE.buildAlbumGridDisplayInfoRequest(widthDp));
        return displayInfo != null ? displayInfo.getColumnCount() : 3;
    }

    /** The columns of an album grid across the screen of this context. */
    public static int getAlbumGridSpanCount(Context context) {
        return getAlbumGridSpanCount(context.getResources().getConfiguration().screenWidthDp);
    }

    public static class AddToAlbumConfig {
        private static final int CONTENT_PADDING_DP = 16;

        public int getContentPaddingStart() {
            return ConvertUtils.dp2px(CONTENT_PADDING_DP);
        }

        public int getContentPaddingEnd() {
            return ConvertUtils.dp2px(CONTENT_PADDING_DP);
        }

        /** The create-album button's id (the page's click handler knows it by this number). */
        public long getCreateAlbumButtonId() {
            return 2131361950L;
        }

        /** The secret album's button id. */
        public long getSecretAlbumButtonId() {
            return -1000L;
        }
    }

    /** The albums page's look: its grid style, whose values follow the configuration. */
    public static class AlbumTabPage {
        private final GridAlbumPageStyle mGridAlbumPageStyle = new GridAlbumPageStyle();

        public static GridAlbumPageStyle getGridAlbumConfig() {
            return getAlbumTabConfig().mGridAlbumPageStyle;
        }

        public void updateConfigResource(Configuration newConfig) {
            mGridAlbumPageStyle.onConfigurationChanged(newConfig);
        }
    }
}
