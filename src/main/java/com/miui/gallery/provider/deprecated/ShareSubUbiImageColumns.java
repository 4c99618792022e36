/*
 * Adds cursor positions 45 to 53 on top of the shared cloud column set for shared sub-Ubi image
 * rows.
 */
package com.miui.gallery.provider.deprecated;

public class ShareSubUbiImageColumns extends GalleryCloudColumnsBase {
	private static final String  TAG="ShareSubUbiImageColumns";
	public static final int INDEX_CREATOR_ID = 45;
	public static final int INDEX_SHARE_ID = 46;
	public static final int INDEX_DOWNLOAD_FILE_STATUS = 47;
	public static final int INDEX_DOWNLOAD_FILE_ADD_TIME = 48;
	public static final int INDEX_MIXED_DATETIME = 49;

	/**
	 * From 50 on the meaning differs from ShareImageColumns, so the two index sets cannot be
	 * swapped for each other.
	 */
	public static final int INDEX_UBI_SERVER_ID = 50;
	public static final int INDEX_UBI_LOCAL_ID = 51;
	public static final int INDEX_UBI_SUB_INDEX = 52;

	public static final int INDEX_SECRET_KEY = 53;

}
