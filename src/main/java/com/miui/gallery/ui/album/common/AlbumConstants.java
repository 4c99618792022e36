package com.miui.gallery.ui.album.common;

import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.album.config.QueryFlagsBuilder;
import com.miui.gallery.util.specialtype.SpecialTypeConstant;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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

    /**
     * The media types that the "more" list and the albums page group the media by, and the special type ids
     * (the media table's specialTypeFlagsNew, ":1006:1024:") that make a medium one of them.
     * Which id makes which type: the motion photo ids (1006, 1071, 1073) and the burst ids (1007, 1024) are the
     * ones that the share and story code test; the cinematic video is the cine look id (1063); slow motion is the
     * slow-motion and super-slow-motion ids that VideoPlayManager gives the system player's slow-motion modes; the
     * other ids are the assignment made here, one id a type (no class of the tree names them). A GIF is told by
     * its MIME type, not by an id.
     */
    public static final class MedidTypeScene {
        private MedidTypeScene() {
        }

        public enum MediaType {
            PORTRAIT, PHOTO_FRONT, GIF, SLOW_MOTION, VIDEO_FAST_MOTION, PHOTO_MOTION, PHOTO_PANO, PHOTO_BURST,
            PHOTO_RAW, VIDEO_LIVE_VV, CLONE, PHOTO_HD, VIDEO_CINEMATIC, PHOTO_DOC
        }

        /** The types of the albums page's (and the "more" list's) media group, in their page order. */
        public static final MediaType[] SCENE_ALBUM_TAB_PAGE = {
                MediaType.PHOTO_DOC, MediaType.PORTRAIT, MediaType.PHOTO_FRONT, MediaType.PHOTO_MOTION, MediaType.GIF,
                MediaType.PHOTO_RAW, MediaType.PHOTO_BURST, MediaType.SLOW_MOTION, MediaType.VIDEO_FAST_MOTION,
                MediaType.PHOTO_PANO, MediaType.VIDEO_LIVE_VV, MediaType.PHOTO_HD, MediaType.CLONE,
                MediaType.VIDEO_CINEMATIC
        };

        /** A media type's special type ids (specialTypeFlagsNew). */
        public static final Map<MediaType, Set<Integer>> MEDIA_TYPE_CONVERT_SPECIAL_TYPES;
        /** A media type's bits of the old specialTypeFlags column (from {@link SpecialTypeConstant}). */
        public static final Map<MediaType, Long> MEDIA_TYPE_CONVERT_SPECIAL_TYPES_OLD;

        static {
            Map<MediaType, Set<Integer>> types = new EnumMap<>(MediaType.class);
            types.put(MediaType.PHOTO_FRONT, ids(1002));
            types.put(MediaType.PORTRAIT, ids(1008));
            types.put(MediaType.PHOTO_PANO, ids(1017));
            types.put(MediaType.PHOTO_HD, ids(1018));
            types.put(MediaType.PHOTO_MOTION, ids(1006, 1071, 1073));
            types.put(MediaType.PHOTO_BURST, ids(1007, 1024));
            types.put(MediaType.SLOW_MOTION, ids(1003, 1004, 1005, 1027, 1028, 1053, 1054, 1055, 1056, 1057));
            types.put(MediaType.VIDEO_FAST_MOTION, ids(1009));
            types.put(MediaType.PHOTO_RAW, ids(1010));
            types.put(MediaType.CLONE, ids(1011));
            types.put(MediaType.VIDEO_LIVE_VV, ids(1012));
            types.put(MediaType.PHOTO_DOC, ids(1013));
            types.put(MediaType.VIDEO_CINEMATIC, ids(1063));
            MEDIA_TYPE_CONVERT_SPECIAL_TYPES = Collections.unmodifiableMap(types);

            Map<MediaType, Long> old = new EnumMap<>(MediaType.class);
            for (Map.Entry<MediaType, Set<Integer>> entry : types.entrySet()) {
                long flags = 0;
                for (Integer id : entry.getValue()) {
                    Long bit = SpecialTypeConstant.SPECIAL_TYPE_CONVERT.get(id);
                    if (bit != null) {
                        flags |= bit;
                    }
                }
                if (flags != 0) {
                    old.put(entry.getKey(), flags);
                }
            }
            MEDIA_TYPE_CONVERT_SPECIAL_TYPES_OLD = Collections.unmodifiableMap(old);
        }

        private static Set<Integer> ids(Integer... ids) {
            return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(ids)));
        }
    }
}
