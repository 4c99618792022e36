package com.miui.gallery.ui.album.common;

import com.miui.gallery.model.dto.Album;
import com.miui.gallery.ui.album.common.base.BaseViewBean;

/** Makes the list bean of an album for the album lists. */
public interface ViewBeanFactory {
    BaseViewBean factory(Album album);
}
