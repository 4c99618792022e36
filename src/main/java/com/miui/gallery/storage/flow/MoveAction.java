/*
 * Moves one file by delegating to the dependent's moveFile and returning its result. The source is
 * checked for delete rather than query, the target needs both insert and update, and empty paths
 * add no entry.
 */
package com.miui.gallery.storage.flow;

import com.miui.gallery.storage.ActionDependent;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;

public class MoveAction extends FileAction {
    public final String mSource;
    public final String mTarget;

    public MoveAction(String source, String target, ActionDependent dependent) {
        super(dependent);
        this.mSource = source;
        this.mTarget = target;
    }

    @Override
    public boolean doRun() {
        return mDependent.moveFile(mSource, mTarget);
    }

    @Override
    public PermissionAction getPermission() {
        return new PermissionAction()
                .add(mSource, IStoragePermissionStrategy.Permission.DELETE)
                .add(mTarget, IStoragePermissionStrategy.Permission.INSERT)
                .add(mTarget, IStoragePermissionStrategy.Permission.UPDATE);
    }
}
