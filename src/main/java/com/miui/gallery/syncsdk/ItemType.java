/*
 * Four item kinds, owner and sharer, each with a SUB_UBI variant, used to map SDK base URIs to
 * user URIs.
 */
package com.miui.gallery.syncsdk;

public enum  ItemType {
    OWNER,
    OWNER_SUB_UBI,
    SHARER,
    SHARER_SUB_UBI
}
