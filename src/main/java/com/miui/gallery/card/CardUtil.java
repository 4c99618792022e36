package com.miui.gallery.card;

import com.miui.gallery.sdk.download.DownloadType;

/**
 * Helpers of the story cards. Written from its callers.
 */
public class CardUtil {
    private CardUtil() {
    }

    /**
     * The size in which card covers are shown and, for cloud photos, fetched: the thumbnail.
     */
    public static DownloadType getDownloadType() {
        return DownloadType.THUMBNAIL;
    }
}
