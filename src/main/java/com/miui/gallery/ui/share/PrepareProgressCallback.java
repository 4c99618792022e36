package com.miui.gallery.ui.share;

/**
 * Hears how far a preparation step has brought an item (0 to 1). Written from its callers.
 */
public interface PrepareProgressCallback<T extends PrepareItem> {
    void onPreparing(T item, float progress);
}
