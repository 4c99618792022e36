/*
 * Deletes one file or directory at a path. The dir flag picks between delete and directory-delete
 * for both the declared permission and the document lookup, so the two always agree. A missing
 * target yields a configurable default result instead of calling delete, and a nested builder
 * assembles the same constructor arguments.
 */
package com.miui.gallery.storage.flow;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.storage.ActionDependent;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;

public class DeleteAction extends UpdateAction {
    public final String mPath;
    public final boolean mDir;
    /**
     * Returned when there is nothing to delete; EnsureDirAction passes true so that an absent
     * directory counts as success.
     */
    public final boolean mDefaultResult;

    public DeleteAction(String path, boolean dir, ActionDependent dependent) {
        this(path, dir, false, dependent);
    }

    public DeleteAction(String path, boolean dir, boolean defaultResult, ActionDependent dependent) {
        super(path, dependent);
        this.mPath = path;
        this.mDir = dir;
        this.mDefaultResult = defaultResult;
    }

    @Override
    public boolean doRun() {
        DocumentFile doc = getDocumentFile();
        // A null lookup or a document that does not exist skips the delete; with the shorter
        // constructor this returns false.
        if (doc == null || !doc.exists())
            return mDefaultResult;
        return doc.delete();
    }

    @Override
    public PermissionAction getPermission() {
        return new PermissionAction()
                .add(mPath, mDir
                        ? IStoragePermissionStrategy.Permission.DELETE_DIRECTORY
                        : IStoragePermissionStrategy.Permission.DELETE);
    }

    @Override
    public DocumentFile getDocument() {
        return mDependent.getDocumentFile(mPath, mDir
                ? IStoragePermissionStrategy.Permission.DELETE_DIRECTORY
                : IStoragePermissionStrategy.Permission.DELETE);
    }

    /**
     * The builder starts with mDefaultResult false, matching the shorter constructor, until
     * setDefaultResult changes it.
     */
    public static class Builder {
        public final String mPath;
        public final boolean mDir;
        public final ActionDependent mDependent;
        public boolean mDefaultResult;

        public Builder(String path, boolean dir, ActionDependent dependent) {
            this.mDefaultResult = false;
            this.mPath = path;
            this.mDir = dir;
            this.mDependent = dependent;
        }

        public Builder setDefaultResult(boolean defaultResult) {
            this.mDefaultResult = defaultResult;
            return this;
        }

        public DeleteAction build() {
            return new DeleteAction(mPath, mDir, mDefaultResult, mDependent);
        }
    }
}
