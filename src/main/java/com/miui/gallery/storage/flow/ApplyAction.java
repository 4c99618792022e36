/*
 * Wraps one path so that the dependent's apply step runs on its document, which is resolved with
 * query access, passing the immediately flag through unchanged. Only query permission on the path
 * is declared, and running returns true whatever apply does.
 */
package com.miui.gallery.storage.flow;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.storage.ActionDependent;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;

public class ApplyAction extends SingleFileAction {
    public final String mPath;
    public final boolean mImmediately;

    public ApplyAction(String path, ActionDependent dependent) {
        this(path, false, dependent);
    }

    public ApplyAction(String path, boolean immediately, ActionDependent dependent) {
        super(dependent);
        this.mPath = path;
        this.mImmediately = immediately;
    }

    @Override
    public boolean doRun() {
        // getDocumentFile looks the document up on first use and keeps it once it is non-null, so
        // repeated runs reuse the same document.
        mDependent.apply(mImmediately, getDocumentFile());
        return true;
    }

    @Override
    public PermissionAction getPermission() {
        return new PermissionAction()
                .add(mPath, IStoragePermissionStrategy.Permission.QUERY);
    }

    @Override
    public DocumentFile getDocument() {
        return mDependent.getDocumentFile(mPath, IStoragePermissionStrategy.Permission.QUERY);
    }
}
