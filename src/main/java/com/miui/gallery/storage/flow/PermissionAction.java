/*
 * Collects path and permission pairs and checks each one through FileOperation.checkPermission.
 * Actions build one with chained add calls and can merge another with attach. They then either
 * test it with checkPermission or raise StoragePermissionMissingException listing the problem
 * results. The list is public and mutable and is not deduplicated, so the same pair may be checked
 * twice.
 */
package com.miui.gallery.storage.flow;

import android.text.TextUtils;

import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;

import java.util.ArrayList;
import java.util.List;

public final class PermissionAction {
    public List<Data> permissionList = new ArrayList<>();

    public PermissionAction add(List<String> pathList, IStoragePermissionStrategy.Permission permission) {
        for (String path : pathList) {
            add(path, permission, false);
        }

        return this;
    }

    public PermissionAction add(String path, IStoragePermissionStrategy.Permission permission) {
        return add(path, permission, false);
    }

    public PermissionAction add(String path, IStoragePermissionStrategy.Permission permission, boolean sdcardReadonly) {
        // Null or empty paths are dropped silently, so an action with an unset path declares
        // nothing for it instead of failing.
        if (!TextUtils.isEmpty(path)) {
            permissionList.add(new Data(path, permission, sdcardReadonly));
        }

        return this;
    }

    public List<IStoragePermissionStrategy.PermissionResult> getPermissionResult() {
        return getPermissionResult(false);
    }

    /**
     * Every pair is checked again on each call, with nothing cached. A pair that is not granted
     * adds its result, and a granted pair adds one only when it is marked sdcardReadonly. With A
     * denied, B granted, and C granted but readonly, the list holds A and C.
     */
    public List<IStoragePermissionStrategy.PermissionResult> getPermissionResult(boolean forApply) {
        List<IStoragePermissionStrategy.PermissionResult> result = new ArrayList<>();
        for (Data data : permissionList) {
            IStoragePermissionStrategy.PermissionResult r = FileOperation.checkPermission(data.path, data.permission);
            if (!r.granted) {
                if (forApply && r.applicable) {
                    result.add(r);
                } else {
                    result.add(r);
                }
            } else if (data.sdcardReadonly) {
                // Granted, but still reported because the SD card is read-only
                r.sdcardReadOnly = true;
                result.add(r);
            }
        }

        return result;
    }

    public void throwPermissionForApply() throws StoragePermissionMissingException {
        throwPermissionResult(true);
    }

    public void throwPermissionResult() throws StoragePermissionMissingException {
        throwPermissionResult(false);
    }

    public boolean checkPermission(boolean forApply) {
        // This is true only when the result list is empty, so a readonly-flagged grant also makes
        // the check fail.
        return getPermissionResult(forApply).size() == 0;
    }

    public PermissionAction attach(PermissionAction permissionAction) {
        // The other list's Data references are copied, so later edits to those entries show up in
        // both actions.
        permissionList.addAll(permissionAction.permissionList);
        return this;
    }

    /**
     * Nothing is thrown when the result list is empty.
     */
    public final void throwPermissionResult(boolean forApply) throws StoragePermissionMissingException {
        List<IStoragePermissionStrategy.PermissionResult> permissionResults = getPermissionResult(forApply);
        if (permissionResults.size() > 0) {
            throw new StoragePermissionMissingException(permissionResults);
        }
    }

    public static class Data {
        public String path;
        public IStoragePermissionStrategy.Permission permission;
        public boolean sdcardReadonly;

        public Data(String path, IStoragePermissionStrategy.Permission permission, boolean sdcardReadonly) {
            this.path = path;
            this.permission = permission;
            this.sdcardReadonly = sdcardReadonly;
        }
    }
}
