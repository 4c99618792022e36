package com.miui.gallery.permission.core;

/**
 * A runtime permission that a screen asks for: its manifest name, the text that tells the user why it is
 * needed, and whether the screen cannot work without it.
 */
public class Permission {
    public final String mName;
    public final String mDesc;
    public final boolean mRequired;

    public Permission(String name, String desc, boolean required) {
        mName = name;
        mDesc = desc;
        mRequired = required;
    }
}
