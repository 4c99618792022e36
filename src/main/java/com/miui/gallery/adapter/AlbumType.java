/*
 * A fixed set of album kinds, including special collections such as screenshots, videos, favorites
 * and rubbish.
 */
package com.miui.gallery.adapter;

public enum AlbumType {
    /**
     * 普通相册
     */
    NORMAL,
    /**
     * 保密相册
     */
    SECRET,
    BABY,

    SCREENSHOT,
    VIDEO,
    OTHER_SHARE,
    FAVORITES,
    OTHER_SHARE_BABY,
    ALL_PHOTOS,
    RUBBISH
}
