/*
 * Wraps one DBCollection as a request item whose overrides report a group limit of one, no shared
 * album with any other item, and no multi-request support.
 */
package com.miui.gallery.data.remote;

import com.miui.gallery.data.local.DBCollection;

public class RequestCollectionItem extends RequestItemBase {
    public DBCollection mDbCollection;

    public RequestCollectionItem(int type, DBCollection dbCollection) {
        super(type);
        mDbCollection = dbCollection;
    }

    @Override
    public int getRequestLimitAGroup() {
        return 1;
    }

    @Override
    public boolean isInSameAlbum(RequestItemBase item) {
        return false;
    }

    @Override
    public boolean supportMultiRequest() {
        return false;
    }
}
