/*
 * Abstract base class holding an integer key that is fixed at construction.
 */
package com.miui.gallery.ui;

public abstract class SyncDownloadBaseManager {
    public final int mKey;
    public SyncDownloadBaseManager(int key) {
        this.mKey = key;
    }

    public final int getKey() {
        return mKey;
    }
}
