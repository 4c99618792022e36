package com.miui.gallery.util.specialtype;

import com.miui.gallery.R;
import com.miui.gallery.ui.album.common.AlbumConstants;

import java.util.Set;

/**
 * The icons and names of the media types that the "more" list and the albums page group the media by.
 */
public class SpecialTypeMediaUtils {

    /** The icon of a media type's group; 0 for none. */
    public static int parseSpecialTypeCoverRes(AlbumConstants.MedidTypeScene.MediaType mediaType) {
        if (mediaType == null) {
            return 0;
        }
        switch (mediaType) {
            case PORTRAIT:
                return R.drawable.icon_media_type_portrait;
            case PHOTO_FRONT:
                return R.drawable.icon_media_type_front;
            case GIF:
                return R.drawable.icon_media_type_gif;
            case SLOW_MOTION:
                return R.drawable.icon_media_type_slow_motion;
            case VIDEO_FAST_MOTION:
                return R.drawable.icon_media_type_fast_motion;
            case PHOTO_MOTION:
                return R.drawable.icon_media_type_motion;
            case PHOTO_PANO:
                return R.drawable.icon_media_type_pano;
            case PHOTO_BURST:
                return R.drawable.icon_media_type_burst;
            case PHOTO_RAW:
                return R.drawable.icon_media_type_raw;
            case VIDEO_LIVE_VV:
                return R.drawable.icon_media_type_vlog;
            case CLONE:
                return R.drawable.icon_media_type_clone;
            case PHOTO_HD:
                return R.drawable.icon_media_type_hd;
            case VIDEO_CINEMATIC:
                return R.drawable.icon_media_type_cinematic;
            case PHOTO_DOC:
                return R.drawable.icon_media_type_doc;
            default:
                return 0;
        }
    }

    /** The name of a media type's group; 0 for none. */
    public static int parseMediaTypeNameRes(AlbumConstants.MedidTypeScene.MediaType mediaType) {
        if (mediaType == null) {
            return 0;
        }
        switch (mediaType) {
            case PORTRAIT:
                return R.string.media_type_portrait_photo;
            case PHOTO_FRONT:
                return R.string.media_type_front_photo;
            case GIF:
                return R.string.media_type_gif;
            case SLOW_MOTION:
                return R.string.media_type_slow_motion_video;
            case VIDEO_FAST_MOTION:
                return R.string.media_type_fast_motion_video;
            case PHOTO_MOTION:
                return R.string.media_type_motion_photo;
            case PHOTO_PANO:
                return R.string.media_type_pano_photo;
            case PHOTO_BURST:
                return R.string.media_type_burst_photo;
            case PHOTO_RAW:
                return R.string.media_type_raw;
            case VIDEO_LIVE_VV:
                return R.string.media_type_live_vv;
            case CLONE:
                return R.string.media_type_clone_photo;
            case PHOTO_HD:
                return R.string.media_type_hd;
            case VIDEO_CINEMATIC:
                return R.string.media_type_cinematic_video;
            case PHOTO_DOC:
                return R.string.document;
            default:
                return 0;
        }
    }

    /** A special type's name in the statistics: the type's code as text. */
    public static String getSpecialTypeText(int type) {
        return String.valueOf(type);
    }

    /**
     * The indicator of a high-frame-rate (slow motion) video among the media's special type ids; 0 when the media
     * is none, and the caller shows the plain video indicator.
     */
    public static int tryGetHFRIndicatorResId(Set<Integer> typeSet) {
        if (typeSet == null) {
            return 0;
        }
        for (Integer id : AlbumConstants.MedidTypeScene.MEDIA_TYPE_CONVERT_SPECIAL_TYPES
                .get(AlbumConstants.MedidTypeScene.MediaType.SLOW_MOTION)) {
            if (typeSet.contains(id)) {
                return R.drawable.icon_gallery_slow_motion_logo;
            }
        }
        return 0;
    }

    /**
     * The special types of an image file. The types are recognized by the camera vendor's recognizer library,
     * which this build does not have: no type is found, so the set is empty.
     */
    public static Set<Integer> parseFlagsForImage(String path) {
        return new java.util.HashSet<>();
    }

    /** The camera model that the image's Exif names; null when the file has none or can't be read. */
    public static String parseModelForImage(String path) {
        if (android.text.TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return new androidx.exifinterface.media.ExifInterface(path)
                    .getAttribute(androidx.exifinterface.media.ExifInterface.TAG_MODEL);
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
