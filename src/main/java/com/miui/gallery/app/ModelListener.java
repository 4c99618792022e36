/*
 * Callbacks for a size change carrying a flag, and for a window content change.
 */
package com.miui.gallery.app;

public interface ModelListener {
    void onSizeChanged(int i, boolean z);

    void onWindowContentChanged(int i);
}
