/*
 * Makes sure a directory exists at a path, optionally after deleting the directory already there.
 * Success depends on the dependent returning a document for the path with directory-insert access.
 * The declared permissions are that access plus, when overwriting, the delete action's
 * directory-delete entry.
 */
package com.miui.gallery.storage.flow;

import com.miui.gallery.storage.ActionDependent;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;

import java.io.File;

public class EnsureDirAction extends FileAction {
    public final String mPath;
    public final DeleteAction mDeleteAction;

    public EnsureDirAction(String path, boolean overwrite, ActionDependent dependent) {
        super(dependent);
        this.mPath = path;

        // When overwriting, the existing directory is removed first; a missing one counts as success
        if (overwrite) {
            mDeleteAction = new DeleteAction(mPath, true, true, mDependent);
        } else {
            mDeleteAction = null;
        }
    }

    @Override
    public boolean doRun() {
        File dir = new File(mPath);
        if (mDeleteAction != null)
            return mDeleteAction.run() && mDependent.getDocumentFile(mPath, IStoragePermissionStrategy.Permission.INSERT_DIRECTORY) != null;

        // This checks the local file system directly; a path that exists as a regular file falls
        // through to the directory lookup.
        if (dir.exists() && dir.isDirectory())
            return true;

        return mDependent.getDocumentFile(mPath, IStoragePermissionStrategy.Permission.INSERT_DIRECTORY) != null;
    }

    @Override
    public PermissionAction getPermission() {
        PermissionAction action = new PermissionAction();
        action.add(mPath, IStoragePermissionStrategy.Permission.INSERT_DIRECTORY);
        if (mDeleteAction != null)
            action.attach(mDeleteAction.getPermission());
        return action;
    }
}
