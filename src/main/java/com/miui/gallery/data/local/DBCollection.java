package com.miui.gallery.data.local;

import android.database.Cursor;

/**
 * abstract presentation of a collection stored in the local database
 */
public abstract class DBCollection implements DBItem, ServerItem {
    public String mId;
    public long mServerTag;
    public String mServerId;
    public String mName;
    public String mCoverId;
    public String mExtra;

    /**
     * This calls the subclass's initFromCursor before the subclass's own field initializers run,
     * so a subclass field with an initializer is overwritten afterwards. The returned value is
     * ignored.
     */
    public DBCollection(Cursor cursor) {
        initFromCursor(cursor);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public long getServerTag() {
        return mServerTag;
    }

    @Override
    public String getServerId() {
        return mServerId;
    }

    public String getName() {
        return mName;
    }

    public String getCoverId() {
        return mCoverId;
    }

    public String getExtra() {
        return mExtra;
    }

    /**
     * initialize this collection's fields from the cursor;
     *
     * @return this collection
     */
    public abstract DBCollection initFromCursor(Cursor cursor);
}
