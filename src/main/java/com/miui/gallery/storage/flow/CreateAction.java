/*
 * Creates a file at a path by resolving it with insert access, and running succeeds when that
 * lookup returns a document. Insert is the only permission declared, and it replaces the update
 * lookup of the parent.
 */
package com.miui.gallery.storage.flow;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.storage.ActionDependent;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;

public class CreateAction extends UpdateAction {
    public String mPath;

    public CreateAction(String path, ActionDependent dependent) {
        super(path, dependent);
        this.mPath = path;
    }

    @Override
    public boolean doRun() {
        // getDocumentFile caches the first non-null result, so a second run does not resolve the
        // path again.
        return getDocumentFile() != null;
    }

    @Override
    public PermissionAction getPermission() {
        return new PermissionAction()
                .add(mPath, IStoragePermissionStrategy.Permission.INSERT);
    }

    @Override
    public DocumentFile getDocument() {
        return mDependent.getDocumentFile(mPath, IStoragePermissionStrategy.Permission.INSERT);
    }
}
