/*
 * Adds a modification time, local flag and server status to an entry, and works out freshness and
 * sync state from them.
 */
package com.miui.gallery.scanner.core.model;

import android.text.TextUtils;

import java.nio.file.attribute.BasicFileAttributes;

public abstract class OwnerEntry extends Entry {
    public long mDateModified;
    public int mLocalFlag;
    public String mServerStatus;

    // Compares modification times at second precision
    public boolean isLatest(BasicFileAttributes fs) {
        return this.mDateModified / 1000 == fs.lastModifiedTime().toMillis() / 1000;
    }

    /**
     * True when the local flag is 0, or when the server status is non-empty and not "temp".
     */
    public boolean hasSynced() {
        return this.mLocalFlag == 0 || !(TextUtils.isEmpty(this.mServerStatus) || this.mServerStatus.equals("temp"));
    }
}
