package com.miui.gallery.util;

import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.ui.album.common.MediaGroupTypeViewBean;

/**
 * The tracking tips of the gallery's requirements.
 */
public class RequirementHelper {
    private RequirementHelper() {
    }

    /** The media groups of the albums page and the "more" list. */
    public static final class MediaTypeGroup {
        private MediaTypeGroup() {
        }

        /** The tip of a click on a media group, by the group's id; null for an id that names no group. */
        public static String getEventTipById(int id) {
            for (AlbumConstants.MedidTypeScene.MediaType type : AlbumConstants.MedidTypeScene.MediaType.values()) {
                if (MediaGroupTypeViewBean.getGroupId(type) == id) {
                    return "media_type_group_" + type.name().toLowerCase(java.util.Locale.US);
                }
            }
            return null;
        }
    }
}
