package com.miui.gallery.ui;

/**
 * A grid item that can show a check state: the platform's checked state, plus whether the item shows its check
 * box at all (in choice or pick mode). Written from its callers.
 */
public interface Checkable extends android.widget.Checkable {
    void setCheckable(boolean checkable);
}
