package com.miui.gallery.ui.album.common;

import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.album.config.QueryFlagsBuilder;

/** Constants of the album pages. */
public final class AlbumConstants {
    private AlbumConstants() {
    }

    /** The query flags of each page that lists albums (see {@link QueryFlagsBuilder}). */
    public static final class QueryScene {
        private QueryScene() {
        }

        private static final long VISIBLE = QueryFlagsBuilder.EXCLUDE_HIDDEN_ALBUM
                | QueryFlagsBuilder.EXCLUDE_RUBBISH_ALBUM;

        /**
         * The albums page: the visible albums, the virtual ones that hold media, third-party folders only when they
         * hold media.
         */
        public static final long SCENE_ALBUM_TAB = VISIBLE | QueryFlagsBuilder.JOIN_VIDEO_ALBUM
                | QueryFlagsBuilder.EXCLUDE_EMPTY_VIRTUAL_ALBUM
                | QueryFlagsBuilder.JOIN_SCREENSHOTS_RECORDERS_ALBUM
                | QueryFlagsBuilder.EXCLUDE_REAL_SCREENSHOTS_AND_RECORDERS
                | QueryFlagsBuilder.EXCLUDE_EMPTY_THIRD_PARTY_ALBUM | QueryFlagsBuilder.EXCLUDE_OTHER_ALBUMS;
        /** The albums section of the photos page's second page: the same albums as the albums page. */
        public static final long SCENE_ALBUM_SECONDARY_PAGE = SCENE_ALBUM_TAB;
        /** The "other albums" list. */
        public static final long SCENE_OTHER_ALBUM_LIST = VISIBLE | QueryFlagsBuilder.ONLY_OTHER_ALBUMS;
        /** A picker's album list: albums with media, the virtual ones. */
        public static final long SCENE_DEFAULT_PICKER = VISIBLE | QueryFlagsBuilder.JOIN_VIDEO_ALBUM
                | QueryFlagsBuilder.JOIN_SCREENSHOTS_RECORDERS_ALBUM
                | QueryFlagsBuilder.EXCLUDE_REAL_SCREENSHOTS_AND_RECORDERS
                | QueryFlagsBuilder.EXCLUDE_EMPTY_ALBUM | QueryFlagsBuilder.EXCLUDE_OTHER_ALBUMS;
        /** Picking photos for a collage: images of the albums with media. */
        public static final long SCENE_COLLAGE = VISIBLE | QueryFlagsBuilder.JOIN_SCREENSHOTS_RECORDERS_ALBUM
                | QueryFlagsBuilder.EXCLUDE_REAL_SCREENSHOTS_AND_RECORDERS | QueryFlagsBuilder.EXCLUDE_EMPTY_ALBUM
                | QueryFlagsBuilder.EXCLUDE_OTHER_ALBUMS | QueryFlagsBuilder.ONLY_IMAGE_MEDIA_TYPE;
        /** Picking photos to add to an album: the real albums with media. */
        public static final long SCENE_ALBUM_DETAIL_ADD_TO_ALBUM = VISIBLE | QueryFlagsBuilder.EXCLUDE_EMPTY_ALBUM
                | QueryFlagsBuilder.EXCLUDE_OTHER_ALBUMS;
        /** Picking media for a clip: the albums with media, the videos album. */
        public static final long SCENE_MI_CLIP = SCENE_DEFAULT_PICKER;
        /** Picking photos for a photo movie: images of the albums with media. */
        public static final long SCENE_PHOTO_MOVIE = SCENE_COLLAGE;
        /** Picking an album for the gallery widget. */
        public static final long SCENE_ALBUM_DETAIL_GALLERY_WIDGET = SCENE_DEFAULT_PICKER;
        /** Picking an album group for the gallery widget: the real albums with media. */
        public static final long SCENE_ALBUM_DETAIL_GALLERY_WIDGET_FOR_ALBUM_GROUP = SCENE_ALBUM_DETAIL_ADD_TO_ALBUM;
        /** The pinned albums in a picker: the albums, the virtual ones. */
        public static final long SCENE_ALBUM_DETAIL_FOR_PIN_WHEN_PICKER = VISIBLE | QueryFlagsBuilder.JOIN_ALL_VIRTUAL_ALBUM;

        /** The scene's flags, with the card licence album when the user turned it on. */
        public static long getIncomingFlagOrJoinCardLicense(long scene) {
            return GalleryPreferences.CardLicense.getMyCardLicenseEnableState()
                    ? scene | QueryFlagsBuilder.JOIN_CARD_LICENSE_ALBUM : scene;
        }
    }
}
