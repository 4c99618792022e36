package com.miui.gallery.util.face;

import android.database.Cursor;
import android.text.TextUtils;

/**
 * One person of a people cursor (as the persons uri answers it: groupId, serverClusterId, peopleName): its local and
 * server ids and its name.
 */
public class PeopleItem {
    private String mLocalId;
    private String mServerId;
    private String mName;

    public static PeopleItem fromCursor(Cursor cursor) {
        PeopleItem item = new PeopleItem();
        item.mLocalId = string(cursor, "groupId");
        item.mServerId = string(cursor, "serverClusterId");
        item.mName = string(cursor, "peopleName");
        return item;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    public String getLocalId() {
        return mLocalId;
    }

    /** The person's server id; its local id while it has none yet. */
    public String getServerId() {
        return TextUtils.isEmpty(mServerId) ? mLocalId : mServerId;
    }

    public String getName() {
        return mName;
    }
}
