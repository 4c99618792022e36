package com.miui.gallery.provider.cache;

/**
 * The media of other people's shared albums (rows of the shareImage table) share one id space with the owner's
 * media (rows of the cloud table): a shared item's media id is its shareImage _id moved above every cloud _id.
 * Only the members that the callers use.
 */
public class ShareMediaManager {
    /** Where the media ids of shared items begin; cloud _ids stay below it. */
    public static final long SHARE_MEDIA_ID_BASE = 1000000000L;

    /** Whether this media id stands for a row of shareImage. */
    public static boolean isOtherShareMediaId(long id) {
        return id >= SHARE_MEDIA_ID_BASE;
    }

    /** The media id of the shareImage row with this _id. */
    public static long convertToMediaId(long shareImageId) {
        return shareImageId + SHARE_MEDIA_ID_BASE;
    }

    /** The shareImage _id of a shared item's media id. */
    public static long getOriginalMediaId(long mediaId) {
        return mediaId - SHARE_MEDIA_ID_BASE;
    }

    /**
     * The name that a shared item's file takes in the owner's album: the album's server id after the name, so that
     * files of different shared albums don't clash.
     */
    public static String getMediaFileName(String fileName, String serverAlbumId) {
        return com.miui.gallery.cloud.utils.DownloadPathHelper.addPostfixToFileName(fileName, serverAlbumId);
    }
}
