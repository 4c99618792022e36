/*
 * Album kinds a gallery widget can show, with a case-insensitive lookup.
 */
package com.miui.gallery.gallerywidget.common;

import java.util.Locale;

public enum WidgetAlbumType {
    ALBUM,
    FAVORITE_ALBUM,
    SHARE_ALBUM,
    PEOPLE,
    PEOPLE_GROUP,
    JOURNEY,
    CUSTOM;

    /**
     * Yields null instead of throwing for a null or unknown name.
     */
    public static WidgetAlbumType valueOfIgnoreCase(String name) {
        try {
            return WidgetAlbumType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return null;
        }
    }
}
