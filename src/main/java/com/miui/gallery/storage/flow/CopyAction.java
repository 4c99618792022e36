/*
 * Copies one file by delegating to the dependent's copyFile, whose boolean becomes the run result.
 * The declared permissions are query on the source and both insert and update on the target; an
 * empty source or target adds no entry, because PermissionAction.add skips empty paths.
 */
package com.miui.gallery.storage.flow;

import com.miui.gallery.storage.ActionDependent;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;

public class CopyAction extends FileAction {
    public final String mSource;
    public final String mTarget;

    public CopyAction(String source, String target, ActionDependent dependent) {
        super(dependent);
        this.mSource = source;
        this.mTarget = target;
    }

    @Override
    public boolean doRun() {
        return mDependent.copyFile(mSource, mTarget);
    }

    @Override
    public PermissionAction getPermission() {
        return new PermissionAction()
                .add(mSource, IStoragePermissionStrategy.Permission.QUERY)
                .add(mTarget, IStoragePermissionStrategy.Permission.INSERT)
                .add(mTarget, IStoragePermissionStrategy.Permission.UPDATE);
    }
}
