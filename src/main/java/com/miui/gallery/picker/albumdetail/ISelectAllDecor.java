package com.miui.gallery.picker.albumdetail;

/**
 * A decoration that can select every item and reports item state changes to a listener.
 */
public interface ISelectAllDecor {
    void selectAll();

    // Registers a listener for item selection state changes
    void setItemStateListener(ItemStateListener listener);
}
