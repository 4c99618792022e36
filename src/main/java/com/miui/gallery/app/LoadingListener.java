/*
 * Callbacks for when loading starts, when it finishes, and when the loaded size changes.
 */
package com.miui.gallery.app;

public interface LoadingListener {
    void onLoadingFinished();

    void onLoadingStarted();

    void onSizeChanged(int size);
}
