package com.miui.gallery.sdk.uploadstatus;

/** Which table an item of the upload queue lives in: the owner's media or a sharer's. */
public enum ItemType {
    OWNER,
    SHARER
}
