/*
 * Placeholder child item of the card-license-hint type that carries no album: its cover id is -1,
 * and every name, id, path and server id getter returns an empty string.
 */
package com.miui.gallery.ui.featured.data;

import com.miui.gallery.ui.featured.base.BaseChildItemData;
import com.miui.gallery.ui.featured.type.MultiItemType;

public class CardLicenseHintData extends BaseChildItemData {

    @Override
    public long getAlbumCoverId() {
        return -1;
    }

    @Override
    public String getAlbumCoverPath() {
        return "";
    }

    @Override
    public String getAlbumName() {
        return "";
    }

    @Override
    public String getAlbumId() {
        return "";
    }

    @Override
    public String getServerId() {
        return "";
    }

    @Override
    public MultiItemType getItemType() {
        return MultiItemType.CARD_LICENSE_HINT;
    }
}
