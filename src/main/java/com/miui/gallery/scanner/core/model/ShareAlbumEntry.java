package com.miui.gallery.scanner.core.model;

/** A shared album (someone else's) whose images the share scan looks for: mId is their shareImage rows' localGroupId. */
public class ShareAlbumEntry extends Entry implements IAlbumEntry {
    public ShareAlbumEntry(long id) {
        mId = id;
    }
}
