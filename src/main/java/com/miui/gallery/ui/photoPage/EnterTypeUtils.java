package com.miui.gallery.ui.photoPage;

import android.os.Bundle;

/**
 * Where the photo page was opened from. The opener puts the type's name in the extra
 * "photo_enter_type" (PhotoPageIntent.Builder.setEnterType); the page reads it back with
 * getEnterFrom and changes its menus by it.
 */
public class EnterTypeUtils {
    /** The extra that holds the enter type's name. */
    public static final String EXTRA_ENTER_TYPE = "photo_enter_type";

    public enum EnterType {
        /** The gallery's own grids (home, albums, search, stories), which put no type. */
        FROM_GALLERY,
        FROM_PICK,
        FROM_TRASH,
        FROM_CARD_LICENSE,
        FROM_CLEAN,
        FROM_HIDDEN,
        FROM_SECRET,
        FROM_BACKUP,
        FROM_FILE_MANAGER,
        FROM_RECOMMEND_FACE,
        /** Another app's view intent (the external photo page) of an app without its own entry. */
        FROM_EXTERNAL,
        FROM_CAMERA,
        FROM_MESSAGE,
        FROM_SCREEN_RECORD;

        /** Whether the page was opened from the gallery's own pages, not by another app. */
        public boolean isFromInternal() {
            return this != FROM_EXTERNAL && this != FROM_CAMERA && this != FROM_MESSAGE && this != FROM_SCREEN_RECORD
                    && this != FROM_FILE_MANAGER;
        }
    }

    private EnterTypeUtils() {
    }

    /** The enter type in the extras; null when there is none or it names no type. */
    public static EnterType getEnterFrom(Bundle extras) {
        if (extras == null) {
            return null;
        }
        String name = extras.getString(EXTRA_ENTER_TYPE);
        if (name == null) {
            return null;
        }
        try {
            return EnterType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isFromPick(EnterType enterType) {
        return enterType == EnterType.FROM_PICK;
    }

    public static boolean isFromTrash(EnterType enterType) {
        return enterType == EnterType.FROM_TRASH;
    }

    public static boolean isFromClean(EnterType enterType) {
        return enterType == EnterType.FROM_CLEAN;
    }

    public static boolean isFromHidden(EnterType enterType) {
        return enterType == EnterType.FROM_HIDDEN;
    }

    public static boolean isFromSecret(EnterType enterType) {
        return enterType == EnterType.FROM_SECRET;
    }
}
