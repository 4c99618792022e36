/*
 * Column names and cursor positions for shared album rows, plus string constants for relation
 * labels and album status values. Each INDEX constant is the position of one column in a
 * projection that lists the names in index order, from _id at 0 to attributes at 30. Adding a
 * column therefore means adding both a name and the next free index.
 */
package com.miui.gallery.provider.deprecated;

public class ShareAlbumColumns{
    public static final String _ID = "_id";
    public static final String GROUP_ID = "groupId";
    public static final String DATE_MODIFIED = "dateModified";
    public static final String DESCRIPTION = "description";
    public static final String FILE_NAME = "fileName";
    public static final String DATETAKEN = "dateTaken";
    public static final String SERVER_ID = "serverId";
    public static final String SERVER_TYPE = "serverType";
    public static final String SERVER_STATUS = "serverStatus";
    /**
     * Here SERVER_TAG is named serverTag, while PeopleFaceColumns maps its SERVER_TAG to eTag.
     */
    public static final String SERVER_TAG = "serverTag";
    public static final String LOCAL_FLAG = "localFlag";
    public static final String SORT_BY = "sortBy";
    public static final String CAN_MODIFIED = "canModified";
    public static final String ALBUM_ID = "albumId";
    public static final String CREATOR_ID = "creatorId";
    public static final String SHARE_URL = "shareUrl";
    public static final String SHARE_URL_LONG = "shareUrlLong";

    /**
     * Relation labels as plain strings; the maternal grandparent values are camel case, while the
     * rest are single lowercase words.
     */
    public static final String RELATION_FAMLILY = "family";		//家
    public static final String RELATION_FATHER = "father";		//父亲
    public static final String RELATION_MOTHER = "mother";		//母亲
    public static final String RELATION_GRANDFATHER = "grandfather";	//祖父
    public static final String RELATION_GRANDMOTHER = "grandmother";	//祖母
    public static final String RELATION_MATERNAL_GRANDFATHER = "maternalGrandfather";	//外祖父
    public static final String RELATION_MATERNAL_GRANDMOTHER = "maternalGrandmother";	//外祖母
    public static final String RELATION_FRIEND = "friend";			//朋友

	public static final String ALBUM_STATUS = "albumStatus";
	/**
	 * Status values grouped after the albumStatus column name; the deny value is written as one
	 * word, invitedeny.
	 */
	public static final String ALBUM_STATUS_INVITED = "invited";
	public static final String ALBUM_STATUS_NORMAL = "normal";
    public static final String ALBUM_STATUS_QUIT = "quit";
    public static final String ALBUM_STATUS_INVITE_DENY = "invitedeny";
    

	/**
	 * Separate tags for the album itself, its images and its users, read at positions 17, 18 and
	 * 19.
	 */
	public static final String ALBUM_TAG = "albumTag";
	public static final String ALBUM_IMAGE_TAG = "albumImageTag";
	public static final String ALBUM_USER_TAG = "albumUserTag";
	/**
	 * Deprecated, yet still named here because its index 21 sits between shareUrlLong and
	 * isPublic.
	 */
	@Deprecated
	public static final String NEW_IMAGE_FLAG = "newImageFlag";
	
	public static final String IS_PUBLIC = "isPublic";
	public static final String PUBLIC_URL = "publicUrl";
	
	public static final String SYNC_INFO = "syncInfo";
	public static final String BABY_INFO_JSON = "babyInfoJson";
	public static final String PEOPLE_ID = "peopleId";
	public static final String SHARER_INFO = "sharerInfo";
	public static final String EDITED_COLUMNS = "editedColumns";
	public static final String THUMBNAIL_INFO = "thumbnailInfo";
	public static final String ATTRIBUTES = "attributes";

    private static final String TAG = "ShareAlbumsColumns";
    
    public static final int INDEX_ID = 0;
	public static final int INDEX_GROUP_ID = 1;
	public static final int INDEX_DATE_MODIFIED = 2;
	public static final int INDEX_DESCRIPTION = 3;
	public static final int INDEX_FILE_NAME = 4;
	public static final int INDEX_DATETAKEN = 5;
	public static final int INDEX_SERVER_ID = 6;
	public static final int INDEX_SERVER_TYPE = 7;
	public static final int INDEX_SERVER_STATUS = 8;
	public static final int INDEX_SERVER_TAG = 9;
	public static final int INDEX_LOCAL_FLAG = 10;
	public static final int INDEX_SORT_BY = 11;
	public static final int INDEX_CAN_MODIFIED = 12;
	public static final int INDEX_ALBUM_ID =13;
	public static final int INDEX_CREATOR_ID = 14;
	public static final int INDEX_SHARE_URL = 15;
	/**
	 * shareUrlLong is declared right after shareUrl but takes position 20, after the album status
	 * and the three tag columns at 16 to 19.
	 */
	public static final int INDEX_ALBUM_STATUS=16;
	public static final int INDEX_ALBUM_TAG=17;
	public static final int INDEX_ALBUM_IMAGE_TAG=18;
	public static final int INDEX_ALBUM_USER_TAG=19;
	public static final int INDEX_SHARE_URL_LONG=20;
	/**
	 * Position 21 stays reserved for the deprecated flag; dropping it from the projection without
	 * renumbering would shift every later read by one.
	 */
	@Deprecated
	public static final int INDEX_NEW_IMAGE_FLAG=21;
	public static final int INDEX_IS_PUBLIC = 22;
	public static final int INDEX_PUBLIC_URL = 23;
	public static final int INDEX_SYNC_INFO = 24;
	public static final int INDEX_BABY_INFO_JSON = 25;
	public static final int INDEX_PEOPLE_ID = 26;
	public static final int INDEX_SHARER_INFO = 27;
	public static final int INDEX_EDITED_COLUMNS = 28;
	public static final int INDEX_THUMBNAIL_INFO = 29;
	public static final int INDEX_ATTRIBUTES = 30;
}
