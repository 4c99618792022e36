package com.miui.gallery.ui.album.main.viewbean.ai;

import com.miui.gallery.ui.album.common.base.BaseViewBean;
import com.miui.gallery.util.face.PeopleItem;

/**
 * A person of the AI album page's people row, mapped from the people query's item; the page lists the face
 * beans of a person's faces as this type.
 */
public class PeopleFaceAlbumViewBean extends BaseViewBean<Object, PeopleFaceAlbumViewBean> {
    @Override
    public void mapping(Object source) {
        super.mapping(source);
        if (source instanceof PeopleItem && ((PeopleItem) source).getLocalId() != null) {
            try {
                mId = Long.parseLong(((PeopleItem) source).getLocalId());
            } catch (NumberFormatException e) {
                mId = 0;
            }
        }
    }

    /** The person's name. */
    @Override
    public String getTitle() {
        return mSource instanceof PeopleItem ? ((PeopleItem) mSource).getName() : null;
    }
}
