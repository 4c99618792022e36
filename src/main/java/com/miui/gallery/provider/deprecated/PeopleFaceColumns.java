/*
 * Column names and cursor positions for face rows that also carry person data, plus integer codes
 * for person type and visibility. The INDEX constants read a cursor by position, so a query must
 * project the names in index order. That order differs from the order the names are declared in.
 * Face box and eye positions are kept as scale values under separate x, y, width and height
 * columns.
 */
package com.miui.gallery.provider.deprecated;

public class PeopleFaceColumns {
    public static final String _ID = "_id";
    public static final String SERVER_ID = "serverId";
    public static final String TYPE = "type";
    public static final String GROUP_ID = "groupId";
    public static final String LOCAL_GROUP_ID = "localGroupId";
    public static final String LOCAL_FLAG = "localFlag";
    public static final String FACE_X_SCALE = "faceXScale";
    public static final String FACE_Y_SCALE = "faceYScale";
    public static final String FACE_W_SCALE = "faceWScale";
    public static final String FACE_H_SCALE = "faceHScale";
    public static final String PEOPLE_NAME = "peopleName";
    public static final String PEOPLE_TYPE = "peopleType";
    public static final String VISIBILITY_TYPE = "visibilityType";
    public static final String RELATION_TYPE = "relationType";
    public static final String RELATION_TEXT = "relationText";
    public static final String PEOPLE_CONTACT_JSON_INFO = "peopleContactJsonInfo";
    public static final String SERVER_STATUS = "serverStatus";
    /**
     * The column behind SERVER_TAG is named eTag, not serverTag as in ShareAlbumColumns.
     */
    public static final String SERVER_TAG = "eTag";
    public static final String LEFT_EYE_X_SCALE = "leftEyeXScale";
    public static final String LEFT_EYE_Y_SCALE = "leftEyeYScale";
    /**
     * These two names begin with an upper-case R, unlike the left-eye names, so code that builds
     * column strings must use them exactly as written.
     */
    public static final String RIGHT_EYE_X_SCALE = "RightEyeXScale";
    public static final String RIGHT_EYE_Y_SCALE = "RightEyeYScale";
    private static final String TAG = "PeopleFaceColumns";
    public static final long DEFAULT_GROUP_ID_FACE_MORE = 1;
    
    public static final int INDEX_ID = 0;
    public static final int INDEX_SERVER_ID = 1;
    public static final int INDEX_TYPE = 2;
    public static final int INDEX_GROUP_ID = 3;
    public static final int INDEX_LOCAL_GROUP_ID = 4;
    public static final int INDEX_LOCAL_FLAG = 5;
    public static final int INDEX_FACE_X_SCALE = 6;
    public static final int INDEX_FACE_Y_SCALE = 7;
    public static final int INDEX_FACE_W_SCALE = 8;
    public static final int INDEX_FACE_H_SCALE = 9;
	/**
	 * Eye scales take positions 10 to 13, between the face box and serverStatus, although their
	 * names are declared after serverStatus.
	 */
	public static final int INDEX_LEFT_EYE_X_SCALE = 10;
	public static final int INDEX_LEFT_EYE_Y_SCALE = 11;
	public static final int INDEX_RIGHT_EYE_X_SCALE = 12;
	public static final int INDEX_RIGHT_EYE_Y_SCALE = 13;
	public static final int INDEX_SERVER_STATUS = 14;
    public static final int INDEX_PEOPLE_NAME = 15;
    public static final int INDEX_VISIBILITY_TYPE = 16;
    public static final int INDEX_PEOPLE_TYPE = 17;
    public static final int INDEX_PEOPLE_CONTACT_JSON_INFO = 18;
    public static final int INDEX_RELATION_TYPE = 19;
	public static final int INDEX_SERVER_TAG = 20;
	public static final int INDEX_RELATION_TEXT = 21;
    
    /**
     * Codes 1 and 2 tell a baby's sex apart; 0 means no type has been set.
     */
    public static class PeopleType{
        public static final int NOT_DEFINE = 0;
        public static final int BABY_MALE = 1;
        public static final int BABY_FEMALE = 2;
    }

    /**
     * Visibility codes for a person; 0 means unset, and COULD_VISIBLE is a state separate from
     * SHOULD_VISIBLE.
     */
    public static class  PeopleVisibilityType{
        public static final int NOT_DEFINE = 0;
        public static final int SHOULD_VISIBLE = 1;
        public static final int SHOULD_INVISIBLE = 2;
        public static final int COULD_VISIBLE = 3;
    }
}
