/*
 * Holds the column names of a user table together with their cursor positions and the integer
 * codes kept in its localFlag, requestType and serverStatus columns; every member is a
 * compile-time constant.
 */
package com.miui.gallery.provider.deprecated;

public class UserColumnsBase {
    /**
     * Positions 0 to 14 cover each of the fifteen names below exactly once, so they line up with a
     * cursor only when its columns come in the order _id, userId, userName, createTime,
     * requestType, requestValue, serverStatus, serverTag, albumId, localFlag, shareUrl, shareText,
     * localAlbumId, relation, relationText.
     */
    public static final int INDEX_ALBUM_ID = 8;
    public static final int INDEX_CREATE_TIME = 3;
    public static final int INDEX_ID = 0;
    public static final int INDEX_LOCAL_ALBUM_ID = 12;
    public static final int INDEX_LOCAL_FLAG = 9;
    public static final int INDEX_RELATION = 13;
    public static final int INDEX_RELATION_TEXT = 14;
    public static final int INDEX_REQUEST_TYPE = 4;
    public static final int INDEX_REQUEST_VALUE = 5;
    public static final int INDEX_SERVER_STATUS = 6;
    public static final int INDEX_SERVER_TAG = 7;
    public static final int INDEX_SHARE_TEXT = 11;
    public static final int INDEX_SHARE_URL = 10;
    public static final int INDEX_USER_ID = 1;
    public static final int INDEX_USER_NAME = 2;
    /**
     * Codes 0 to 4 are distinct values rather than bits to combine, since REMOVE (3) equals ADD |
     * CANCEL.
     */
    public static final int LOCAL_FLAG_ADD = 1;
    public static final int LOCAL_FLAG_CANCEL = 2;
    public static final int LOCAL_FLAG_NEEDSEND = 4;
    public static final int LOCAL_FLAG_REMOVE = 3;
    public static final int LOCAL_FLAG_SYNCED = 0;
    /**
     * Request types start at 1, so 0 matches neither SMS nor EMAIL.
     */
    public static final int REQUEST_TYPE_EMAIL = 2;
    public static final int REQUEST_TYPE_SMS = 1;
    public static final int SERVER_STATUS_CUSTOM = 0;
    public static final int SERVER_STATUS_EXITED = 3;
    public static final int SERVER_STATUS_INVITED = 1;
    public static final int SERVER_STATUS_REFUSED = 2;
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String REQUEST_TYPE = "requestType";
    public static final String REQUEST_VALUE = "requestValue";
    public static final String SERVER_STATUS = "serverStatus";
    public static final String SERVER_TAG = "serverTag";
    public static final String ALBUM_ID = "albumId";
    public static final String LOCAL_FLAG = "localFlag";
    public static final String SHARE_URL = "shareUrl";
    public static final String SHARE_TEXT = "shareText";
    public static final String CREATE_TIME = "createTime";
    public static final String LOCAL_ALBUM_ID = "localAlbumId";
    public static final String RELATION = "relation";
    public static final String RELATION_TEXT = "relationText";
    public static final String _ID = "_id";
}
