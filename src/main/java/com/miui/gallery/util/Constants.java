/*
 * Holds shared constants: the URI the system share sheet uses to reach the gallery's extra
 * content, and the bit flags for which operations an item supports.
 */
package com.miui.gallery.util;

import android.net.Uri;

public class Constants {

    /** The system share sheet's side of a share. */
    public interface SystemShare {
        /**
         * The share sheet's additional content URI (ShareSheetAdditionalContentProvider): the sheet queries it for
         * the shared media's rows and calls it when the selection changes.
         */
        Uri ExtraContentUri = Uri.parse("content://com.miui.gallery.sharesheet.additionalcontent");
    }

    /**
     * Every flag is a distinct single bit, so a set is built with OR and tested with AND, e.g.
     * SUPPORT_DELETE | SUPPORT_SEND is 0x5, and (0x5 & SUPPORT_SEND) != 0.
     */
    public interface SupportOperations {
        int SUPPORT_NONE = 0;
        /**
         * All 32 bits are set (the int -1), so every flag below tests as present.
         */
        int SUPPORT_ALL = 0xffffffff;
        int SUPPORT_DELETE = 0x1;
        int SUPPORT_ROTATE = 0x2;
        int SUPPORT_SEND = 0x4;
        int SUPPORT_CROP = 0x8;
        int SUPPORT_SHOW_ON_MAP = 0x10;
        int SUPPORT_SETAS_WALL_PAPER = 0x20;
        int SUPPORT_FULL_IMAGE = 0x40;
        int SUPPORT_PLAY = 0x80;
        int SUPPORT_DOWNLOAD = 0x100;
        int SUPPORT_EDIT = 0x200;
        int SUPPORT_INFO = 0x400;
        int SUPPORT_IMPORT = 0x800;
        int SUPPORT_SET_RECENT = 0x1000;
        int SUPPORT_REMOVE_RECENT = 0x2000;
        int SUPPORT_SET_HIDDEN = 0x4000;
        int SUPPORT_REMOVE_HIDDEN = 0x8000;
        int SUPPORT_RENAME = 0x10000;
        int SUPPORT_APPLY = 0x20000;
        int SUPPORT_SLIDESHOW = 0x40000;
        int SUPPORT_SAVE = 0x80000;
        /**
         * Values are not in bit order here: 0x100000 is the next line.
         */
        int SUPPORT_SHARE = 0x200000;
        int SUPPORT_ADD_CLOUD = 0x100000;
        int SUPPORT_SETAS_CONTACT_PHOTO = 0x400000;
        int SUPPORT_ADD_SECRET = 0x800000;
        int SUPPORT_REMOVE_SECRET = 0x1000000;
        int SUPPORT_CONFIRM_FACE = 0x4000000;
        int SUPPORT_CONFIRM_NOT_FACE = 0x8000000;
        int SUPPORT_REMOVE_FROM_FACE_ALBUM = 0x2000000;
        int SUPPORT_IGNORE_FACE_ALBUM = 0x10000000;
        int SUPPORT_MERGE_FACE_ALBUM = 0x20000000;
        int SUPPORT_GIVE_NAME_TO_FACES = 0x40000000;
        /**
         * This is the sign bit, so the int is negative; test membership with != 0, not > 0.
         */
        int SUPPORT_IGNORE_FACES = 0x80000000;
    }
}
