/*
 * Maps a numeric entry type, with an optional special-type string, to a drawable resource id for
 * its indicator icon. getIndicateResource covers types 1 to 18. For types 7, 11 and 15 it hands
 * the string to parseSpecialTypeCoverRes. getAlbumIndicateResource is a smaller map that only ever
 * returns non-sticky icons. Each lookup returns -1 when nothing matches, so callers must check for
 * -1 before using the value as a resource.
 */
package com.miui.gallery.pinned.utils

import com.miui.gallery.R

object PinnedGetIndicateResourceUtils {

    /**
     * Every branch picks the _sticky drawable when useStickerAsset is false and the plain drawable
     * when it is true. For example, (1, null, false) gives icon_gallery_camera_logo_sticky.
     */
    public fun getIndicateResource(type: Int, specialType: String?, useStickerAsset: Boolean) : Int {
        return when(type) {
            // specialType is ignored for every type except 7, 11 and 15.
            1 -> {
                if (!useStickerAsset)  {
                    R.drawable.icon_gallery_camera_logo_sticky
                } else {
                    R.drawable.icon_gallery_camera_logo
                }
            }
            2 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_video_logo_sticky
                } else {
                    R.drawable.icon_gallery_video_logo
                }
            }
            3 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_screenshots_recorder_logo_sticky
                } else {
                    R.drawable.icon_gallery_screenshots_recorder_logo
                }
            }
            4 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_album_logo_sticky
                } else {
                    R.drawable.icon_gallery_album_logo
                }
            }
            5 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_favorite_logo_sticky
                } else {
                    R.drawable.icon_gallery_favorite_logo
                }
            }
            6 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_recent_delete_logo_sticky
                } else {
                    R.drawable.icon_gallery_recent_delete_logo
                }
            }

            // These three types take their icon from the special-type string instead of the type
            // number.
            7, 11, 15 -> {
                // A null specialType gives -1. So does an unknown string, because
                // parseSpecialTypeCoverRes returns -1 for it. Example: (7, "gif", false) gives
                // icon_gallery_gif_logo_sticky, while (11, null, true) gives -1.
                specialType?.let {
                    parseSpecialTypeCoverRes(it, useStickerAsset)
                } ?: -1
            }

            // Type 8 shares the album icons with type 4, so the two look the same.
            8 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_album_logo_sticky
                } else {
                    R.drawable.icon_gallery_album_logo
                }
            }
            9 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_journey_logo_sticky
                } else {
                    R.drawable.icon_gallery_journey_logo
                }
            }
            10 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_memory_logo_sticky
                } else {
                    R.drawable.icon_gallery_memory_logo
                }
            }
            // Types 12, 13 and 14 each have their own icon pair; 11 sits between them but goes
            // through the special-type path above.
            12 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_people_pets_logo_sticky
                } else {
                    R.drawable.icon_gallery_people_pets_logo
                }
            }
            13 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_people_group_logo_sticky
                } else {
                    R.drawable.icon_gallery_people_group_logo
                }
            }
            14 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_pets_logo_sticky
                } else {
                    R.drawable.icon_gallery_pets_logo
                }
            }
            16 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_share_logo_sticky
                } else {
                    R.drawable.icon_gallery_share_logo
                }
            }
            17 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_home_album_logo_sticky
                } else {
                    R.drawable.icon_gallery_home_album_logo
                }
            }
            // Type 18 is the highest number handled. Anything outside 1 to 18, including 0 and
            // negatives, falls to -1.
            18 -> {
                if (!useStickerAsset) {
                    R.drawable.icon_gallery_card_license_logo_sticky
                } else {
                    R.drawable.icon_gallery_card_license_logo
                }
            }
            else -> {
                -1
            }
        }
    }

    /**
     * Matches the exact string, case-sensitively. "GIF" or a string with trailing spaces matches
     * nothing and gives -1.
     */
    public fun parseSpecialTypeCoverRes(specialType: String, useStickerAsset: Boolean) : Int{
        // Each key maps to a sticky and a plain drawable, chosen by useStickerAsset in the same
        // inverted way as getIndicateResource: false means sticky.
        return when(specialType) {
            "video_live_vv" -> {
                // Example: ("video_live_vv", true) gives icon_gallery_vlog_logo, and
                // ("video_live_vv", false) gives its sticky variant.
                if (!useStickerAsset) R.drawable.icon_gallery_vlog_logo_sticky else R.drawable.icon_gallery_vlog_logo
            }
            "bank_card" -> {
                if (!useStickerAsset) R.drawable.icon_gallery_bank_card_logo_sticky else R.drawable.icon_gallery_bank_card_logo
            }
            "photo_hd" -> {
                if (!useStickerAsset) R.drawable.icon_gallery_hd_logo_sticky else R.drawable.icon_gallery_hd_logo
            }
            "photo_doc" -> {
                if (!useStickerAsset) R.drawable.icon_gallery_document_logo_sticky else R.drawable.icon_gallery_document_logo
            }
            "photo_raw" -> {
                if (!useStickerAsset) R.drawable.icon_gallery_raw_logo_sticky else R.drawable.icon_gallery_raw_logo
            }
            "video_cinematic" -> {
                if (!useStickerAsset) R.drawable.icon_gallery_cinematic_logo_sticky else R.drawable.icon_gallery_cinematic_logo
            }
            "photo_pano" -> {
                if (!useStickerAsset) R.drawable.icon_gallery_panoramic_logo_sticky else R.drawable.icon_gallery_panoramic_logo
            }
            "slow_motion" -> {
                if (!useStickerAsset) R.drawable.icon_gallery_slow_motion_logo_sticky else R.drawable.icon_gallery_slow_motion_logo
            }
            "gif" -> {
                if (!useStickerAsset) R.drawable.icon_gallery_gif_logo_sticky else R.drawable.icon_gallery_gif_logo
            }
            "clone" -> {
                if (!useStickerAsset) R.drawable.icon_gallery_magic_clone_logo_sticky else R.drawable.icon_gallery_magic_clone_logo
            }
            "video_fast_motion" -> {
                // The "video_fast_motion" key maps to the time-lapse photo icons.
                if (!useStickerAsset) R.drawable.icon_gallery_time_lapse_photo_logo_sticky else R.drawable.icon_gallery_time_lapse_photo_logo
            }
            "portrait" -> {
                if (!useStickerAsset) R.drawable.icon_gallery_portrait_logo_sticky else R.drawable.icon_gallery_portrait_logo
            }
            "photo_burst" -> {
                if (!useStickerAsset) R.drawable.icon_gallery_continuous_shoot_logo_sticky else R.drawable.icon_gallery_continuous_shoot_logo
            }
            "photo_front" -> {
                if (!useStickerAsset) R.drawable.icon_gallery_selfie_logo_sticky else R.drawable.icon_gallery_selfie_logo
            }
            "photo_motion" -> {
                if (!useStickerAsset) R.drawable.icon_gallery_dynamic_picture_logo_sticky else R.drawable.icon_gallery_dynamic_picture_logo
            }
            "id_card" -> {
                // "id_card" is the last key; any other value falls through to -1.
                if (!useStickerAsset) R.drawable.icon_gallery_identity_logo_sticky else R.drawable.icon_gallery_identity_logo
            }
            else -> {
                -1
            }
        }
    }

    /**
     * Always returns the plain, non-sticky drawable, and handles only types 1, 2, 3, 5, 16 and 17.
     * specialType is accepted but never read, so types 7, 11 and 15 give -1 here.
     */
    public fun getAlbumIndicateResource(type: Int, specialType: String?) : Int {
        // This map is narrower than getIndicateResource. Type 4, for example, gives the album icon
        // there but -1 here.
        return when(type) {
            1 -> {
                R.drawable.icon_gallery_camera_logo
            }
            2 -> {
                R.drawable.icon_gallery_video_logo
            }
            3 -> {
                R.drawable.icon_gallery_screenshots_recorder_logo
            }
            // Type 16 is checked before 5. Each type appears only once, so branch order does not
            // change the result.
            16 -> {
                R.drawable.icon_gallery_share_logo
            }
            5 -> {
                R.drawable.icon_gallery_favorite_logo
            }
            // Type 17 is the last mapped type; every other value, such as 6 or 18, returns -1.
            17 -> {
                R.drawable.icon_gallery_home_album_logo
            }
            else -> {
                -1
            }
        }
    }
}
