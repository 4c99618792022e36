package com.miui.gallery.video.editor;

import android.graphics.Typeface;

/**
 * A text style of the video editor's title text: its type (0 is "no text"), its typeface (null for the default),
 * the icon shown for it in the list (a resource name, "package:type/entry"; null to preview the text itself) and
 * whether it comes with the editor's extra resources module.
 */
public class TextStyle {
    private final int mType;
    private final Typeface mTypeFace;
    private final String mIconUriNormal;
    private final boolean mExtra;

    public TextStyle(int type, Typeface typeFace, String iconUriNormal, boolean extra) {
        mType = type;
        mTypeFace = typeFace;
        mIconUriNormal = iconUriNormal;
        mExtra = extra;
    }

    public int getType() {
        return mType;
    }

    public Typeface getTypeFace() {
        return mTypeFace;
    }

    public String getIconUriNormal() {
        return mIconUriNormal;
    }

    public boolean isExtra() {
        return mExtra;
    }
}
