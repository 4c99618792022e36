/*
 * Base for storage operations: subclasses supply doRun for the work and getPermission for the
 * access it needs. run does not check permissions itself, so callers test or throw through the
 * cached PermissionAction before running.
 */
package com.miui.gallery.storage.flow;

import com.miui.gallery.storage.ActionDependent;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;

public abstract class FileAction {
    public final ActionDependent mDependent;
    /**
     * getPermissionAction builds this on first use and then reuses it, so field changes after that
     * point are not reflected in permission checks.
     */
    public PermissionAction mPermissionAction;

    public FileAction(ActionDependent dependent) {
        this.mDependent = dependent;
    }

    public final boolean run() {
        return doRun();
    }

    public final boolean checkPermission() {
        return checkPermission(false);
    }

    public final boolean checkPermission(boolean forApply) {
        return getPermissionAction().checkPermission(forApply);
    }

    public final void throwPermissionResult() throws StoragePermissionMissingException {
        getPermissionAction().throwPermissionResult();
    }

    public abstract boolean doRun();

    public abstract PermissionAction getPermission();

    public final PermissionAction getPermissionAction() {
        if (mPermissionAction == null) {
            this.mPermissionAction = getPermission();
        }
        return mPermissionAction;
    }
}
