/*
 * Callback that LinearMenu invokes on every item click, with the clicked position.
 */
package com.miui.gallery.editor.photo.widget.menu;

public interface OnItemClickListener {
    void onItemClick(int position);
}
