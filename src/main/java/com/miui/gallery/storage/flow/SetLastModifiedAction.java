/*
 * Sets a file's last-modified time through the dependent and declares update permission on the
 * path. The document is resolved with update access in the constructor, before any permission
 * check, and the parent receives that document rather than the path.
 */
package com.miui.gallery.storage.flow;

import com.miui.gallery.storage.ActionDependent;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;

public class SetLastModifiedAction extends UpdateAction {
    public String mPath;
    public final long mTime;

    public SetLastModifiedAction(String path, long time, ActionDependent dependent) {
        super(dependent.getDocumentFile(path, IStoragePermissionStrategy.Permission.UPDATE), dependent);
        this.mPath = path;
        this.mTime = time;
    }

    @Override
    public boolean doRun() {
        // Returns the dependent's result; a null document from the constructor lookup is passed on
        // as it is.
        return mDependent.setLastModified(getDocumentFile(), mTime);
    }

    @Override
    public PermissionAction getPermission() {
        return new PermissionAction()
                .add(mPath, IStoragePermissionStrategy.Permission.UPDATE);
    }
}
