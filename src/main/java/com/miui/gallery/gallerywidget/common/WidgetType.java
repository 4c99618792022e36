package com.miui.gallery.gallerywidget.common;

/**
 * The kinds of gallery widget: a recommended card's picture, a custom set of pictures, an album (collection).
 * Its name is part of the widgets' cache keys.
 */
public enum WidgetType {
    RECOMMEND,
    CUSTOM,
    COLLECTION;

    /** The kind of this name in any case ("custom" is CUSTOM); null for no or an unknown name. */
    public static WidgetType valueOfIgnoreCase(String name) {
        if (name == null) {
            return null;
        }
        for (WidgetType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
