package com.miui.gallery.ui.share;

/**
 * An item whose preparation converts its file (a format the receiver does not read): the conversion's type bits.
 * Written from its implementers.
 */
public interface ConvertItem extends PrepareItem {
    long getConvertType();
}
