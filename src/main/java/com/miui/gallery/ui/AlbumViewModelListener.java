/*
 * Callback interface with three notifications: first page ready, size changed, content changed at
 * an index.
 */
package com.miui.gallery.ui;

public interface AlbumViewModelListener {
    public void onFirstPageReady();
    public void onSizeChanged(int size);
    public void onWindowContentChanged(int index);
}
