/*
 * Extends the base gallery cloud columns with an attributes column, the bit flags it stores, and
 * projection indexes running from 45 to 70. Most indexes are derived from the one before, so
 * inserting or removing a constant shifts every index after it.
 */
package com.miui.gallery.provider.deprecated;

public class GalleryCloudColumns extends GalleryCloudColumnsBase{
    private static final String TAG = "GalleryCloudColumns";

    public static final String ATTRIBUTES = "attributes";

    public static final long DEFAULT_ATTRIBUTES = 0;
    /**
     * Single-bit flags in bits 0 to 5, combined by OR into the attributes value; for example
     * auto-upload with its manual bit gives 0x1 | 0x2 = 3.
     */
    public static final long ATTRIBUTES_AUTO_UPLOAD_BIT = 0x1;
    public static final long ATTRIBUTES_AUTO_UPLOAD_MANUAL = 0x1 << 1;
    public static final long ATTRIBUTES_SHOW_IN_PHOTOS_TAB = 0x1 << 2;
    public static final long ATTRIBUTES_SHOW_IN_PHOTOS_MANUAL = 0x1 << 3;
    public static final long ATTRIBUTES_HIDDEN = 0x1 << 4;
    public static final long ATTRIBUTES_HIDDEN_MANUAL = 0x1 << 5;

    /**
     * Starting point of the derived chain: share URL is 46, album user tag 47.
     */
    public static final int INDEX_CAN_MODIFIED = 45;
    public static final int INDEX_SHARE_URL = INDEX_CAN_MODIFIED + 1;
    public static final int INDEX_ALBUM_USER_TAG = INDEX_SHARE_URL + 1;

    /**
     * The deprecated indexes still occupy slots 48 and 49, so creator id stays at 50; removing
     * them would shift every later index.
     */
    @Deprecated
    public static final int INDEX_NEW_IMAGE_FLAG = INDEX_ALBUM_USER_TAG + 1;
    @Deprecated
    public static final int INDEX_NEW_USER_FLAG = INDEX_NEW_IMAGE_FLAG + 1;

    public static final int INDEX_CREATOR_ID = INDEX_NEW_USER_FLAG + 1;
    public static final int INDEX_IS_PUBLIC = INDEX_CREATOR_ID + 1;
    public static final int INDEX_PUBLIC_URL = INDEX_IS_PUBLIC + 1;
    public static final int INDEX_DOWNLOAD_FILE_STATUS = INDEX_PUBLIC_URL + 1;
    public static final int INDEX_DOWNLOAD_FILE_ADD_TIME = INDEX_DOWNLOAD_FILE_STATUS + 1;
    public static final int INDEX_MIXED_DATETIME = INDEX_DOWNLOAD_FILE_ADD_TIME + 1;

    public static final int INDEX_UBI_SUB_IMAGE_COUNT = INDEX_MIXED_DATETIME + 1;
    /**
     * Sub image count is 56, focus index 57 and sub index 58; the chain continues from sub index,
     * so edited columns is 59.
     */
    public static final int INDEX_UBI_SUB_INDEX = INDEX_UBI_SUB_IMAGE_COUNT + 2;
    public static final int INDEX_UBI_FOCUS_INDEX = INDEX_UBI_SUB_IMAGE_COUNT + 1;
    public static final int INDEX_EDITED_COLUMNS = INDEX_UBI_SUB_INDEX + 1;

    public static final int INDEX_FROM_LOCAL_GROUP_ID = INDEX_EDITED_COLUMNS + 1;
    public static final int INDEX_SECRET_KEY = INDEX_FROM_LOCAL_GROUP_ID + 1;
    public static final int INDEX_APP_KEY = INDEX_SECRET_KEY + 1;
    public static final int INDEX_BABY_INFO_JSON = INDEX_APP_KEY + 1;

    public static final int INDEX_PEOPLE_ID = INDEX_BABY_INFO_JSON + 1;
    public static final int INDEX_LABLES = INDEX_PEOPLE_ID + 1;
    public static final int INDEX_THUMBNAIL_INFO = INDEX_LABLES + 1;
    public static final int INDEX_LOCATION = INDEX_THUMBNAIL_INFO + 1;
    /**
     * Index 68, where the attributes bit mask is read.
     */
    public static final int INDEX_ATTRIBUTES = INDEX_LOCATION + 1;
    public static final int INDEX_EXTRA_GPS = INDEX_ATTRIBUTES + 1;
    public static final int INDEX_ADDRESS = INDEX_EXTRA_GPS + 1;
}
