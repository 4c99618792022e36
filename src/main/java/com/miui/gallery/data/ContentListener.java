package com.miui.gallery.data;

/** Told when the content of a media set or its loader changed and is to be loaded again. */
public interface ContentListener {
    void onContentDirty();
}
