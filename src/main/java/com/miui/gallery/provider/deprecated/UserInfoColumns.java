/*
 * Lists the column names of a user-info table with their cursor positions.
 */
package com.miui.gallery.provider.deprecated;

public interface UserInfoColumns {
    /**
     * Positions run _id 0, date_modified 1, user_id 2, alias_nick 3, miliao_nick 4,
     * miliao_icon_url 5, which differs from the declaration order of the names.
     */
    public static final int INDEX_ALIAS_NICK = 3;
    public static final int INDEX_DATE_MODIFIED = 1;
    public static final int INDEX_ID = 0;
    public static final int INDEX_MILIAO_ICON_URL = 5;
    public static final int INDEX_MILIAO_NICK = 4;
    public static final int INDEX_USER_ID = 2;
    public static final String USER_ID = "user_id";
    public static final String DATE_MODIFIED = "date_modified";
    public static final String MILIAO_ICON_URL = "miliao_icon_url";
    public static final String MILIAO_NICK = "miliao_nick";
    public static final String ALIAS_NICK = "alias_nick";
    public static final String _ID = "_id";
}
