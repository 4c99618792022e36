/*
 * Adds cursor positions 45 to 56 on top of the shared cloud column set for shared image rows, from
 * creator id to labels.
 */
package com.miui.gallery.provider.deprecated;

public class ShareImageColumns extends GalleryCloudColumnsBase {

    private static final String  TAG="ShareImageColumns";
    public static final int INDEX_CREATOR_ID = 45;
    public static final int INDEX_SHARE_ID = 46;
    public static final int INDEX_DOWNLOAD_FILE_STATUS = 47;
    public static final int INDEX_DOWNLOAD_FILE_ADD_TIME = 48;
    public static final int INDEX_MIXED_DATETIME = 49;

    /**
     * Positions 50 to 52 describe the Ubi group here; ShareSubUbiImageColumns uses the same
     * positions for other fields.
     */
    public static final int INDEX_UBI_SUB_IMAGE_COUNT = 50;
    public static final int INDEX_UBI_FOCUS_INDEX = 51;
    public static final int INDEX_UBI_SUB_INDEX = 52;

    public static final int INDEX_EDITED_COLUMNS = 53;
    public static final int INDEX_FROM_LOCAL_GROUP_ID = 54;
    public static final int INDEX_SECRET_KEY = 55;
    public static final int INDEX_LABLES = 56;
    
}
