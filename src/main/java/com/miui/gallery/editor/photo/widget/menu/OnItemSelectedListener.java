/*
 * Callback that LinearMenu invokes when the selected position changes to a new one.
 */
package com.miui.gallery.editor.photo.widget.menu;

public interface OnItemSelectedListener {
    void onItemSelected(int position);
}
