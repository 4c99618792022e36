package com.miui.gallery.ui.album.main.viewbean.ai;

import com.miui.gallery.ui.album.common.base.BaseViewBean;

/**
 * A person of the AI album page's people row, mapped from the people query's item; the page lists the face
 * beans of a person's faces as this type.
 */
public class PeopleFaceAlbumViewBean extends BaseViewBean<Object, PeopleFaceAlbumViewBean> {
}
