/*
 * Carries the permission check results that stopped a file action, so a catcher can see which
 * paths and kinds of access were refused; the message lists each result through
 * PermissionResult.toString.
 */
package com.miui.gallery.storage.exceptions;

import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;

import java.util.ArrayList;
import java.util.List;

/** Thrown when a file action lacks a storage permission; it carries every failing result. */
public class StoragePermissionMissingException extends Exception {
    private final List<IStoragePermissionStrategy.PermissionResult> mPermissionResultList;

    public StoragePermissionMissingException(List<IStoragePermissionStrategy.PermissionResult> permissionResultList) {
        super("storage permission missing: " + permissionResultList);
        // Kept as a copy, so later changes to the caller's list don't reach the exception.
        mPermissionResultList = new ArrayList<>(permissionResultList);
    }

    public List<IStoragePermissionStrategy.PermissionResult> getPermissionResultList() {
        return mPermissionResultList;
    }
}
