package com.miui.gallery.cloud.peopleface;

import com.miui.gallery.cloud.peopleface.bean.PeopleFace;
import com.miui.gallery.data.remote.RequestItemBase;

/**
 * A request about one person of the people album (its row of the peopleFace table), sent one at a time by the
 * older people operations (cloud.peopleface.syncoperation).
 */
public class RequestFaceItem extends RequestItemBase {
    public final PeopleFace face;

    public RequestFaceItem(int priority, PeopleFace face) {
        super(priority);
        this.face = face;
    }

    @Override
    public boolean isInSameAlbum(RequestItemBase item) {
        return false;
    }

    @Override
    public int getRequestLimitAGroup() {
        return 1;
    }

    @Override
    public boolean supportMultiRequest() {
        return false;
    }
}
