/*
 * Holds an integer id and two strings, tiny and main, set only by the constructor; a category uses
 * its first item's tiny string as its icon.
 */
package com.miui.gallery.editor.photo.editors.sticker;

public class StickerItem {
    private int mId;
    private String mTiny;
    private String mMain;

    StickerItem(int id, String tiny, String main) {
        mId = id;
        mTiny = tiny;
        mMain = main;
    }

    public int getId() {
        return mId;
    }

    public String getTiny() {
        return mTiny;
    }

    public String getMain() {
        return mMain;
    }
}
