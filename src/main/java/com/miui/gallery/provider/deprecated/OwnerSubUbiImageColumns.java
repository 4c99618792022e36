/*
 * Adds cursor positions 45 to 51 on top of the shared cloud column set for owner sub-Ubi image
 * rows, such as download state and secret key.
 */
package com.miui.gallery.provider.deprecated;

public class OwnerSubUbiImageColumns extends GalleryCloudColumnsBase {
    public static final int INDEX_DOWNLOAD_FILE_STATUS = 45;
    public static final int INDEX_DOWNLOAD_FILE_ADD_TIME = 46;
    public static final int INDEX_MIXED_DATETIME = 47;
    public static final int INDEX_UBI_SERVER_ID = 48;
    public static final int INDEX_UBI_LOCAL_ID = 49;
    public static final int INDEX_UBI_SUB_INDEX = 50;
    public static final int INDEX_SECRET_KEY = 51;
}
