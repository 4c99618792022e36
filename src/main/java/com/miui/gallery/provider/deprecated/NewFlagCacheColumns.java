/*
 * Column names and matching cursor positions for a cache of new-image and new-user flags kept per
 * album id.
 */
package com.miui.gallery.provider.deprecated;

public class NewFlagCacheColumns {
    public static final String _ID = "_id";
    public static final String ALBUM_ID = "albumId";

    public static final String NEW_IMAGE_FLAG = "newImageFlag";
    public static final String NEW_USER_FLAG = "newUserFlag";
    private static final String TAG = "NewFlagCacheColumns";
    /**
     * Positions 0 to 3 hold only when a projection lists the four names in declaration order.
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_ALBUM_ID = 1;
    public static final int INDEX_NEW_IMAGE_FLAG = 2;
    public static final int INDEX_NEW_USER_FLAG = 3;
}
