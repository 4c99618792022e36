/*
 * Targets one file for writing, given either as a document or as a path that is resolved with
 * update access when first needed. On its own it declares no permissions, so run, which just
 * returns checkPermission, is true; subclasses override both the permissions and the run. Output
 * streams and read-write descriptors are opened through the dependent on the resolved document.
 */
package com.miui.gallery.storage.flow;

import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.storage.ActionDependent;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;

import java.io.OutputStream;

public class UpdateAction extends SingleFileAction {
    public String mPath = null;

    public UpdateAction(DocumentFile doc, ActionDependent dependent) {
        super(dependent);
        this.mDoc = doc;
    }

    public UpdateAction(String path, ActionDependent dependent) {
        super(dependent);
        this.mPath = path;
    }

    @Override
    public boolean doRun() {
        return checkPermission();
    }

    @Override
    public PermissionAction getPermission() {
        return new PermissionAction();
    }

    public OutputStream getOutputStream() {
        return mDependent.openOutputStream(getDocumentFile());
    }

    public ParcelFileDescriptor openReadWriteParcelFileDescriptor() {
        return mDependent.openFileDescriptor(getDocumentFile(), "rw");
    }

    @Override
    public DocumentFile getDocument() {
        // A document passed to the constructor is never replaced; a path is looked up only while
        // no document is held.
        if (mDoc == null && !TextUtils.isEmpty(mPath)) {
            mDoc = mDependent.getDocumentFile(mPath, IStoragePermissionStrategy.Permission.UPDATE);
        }

        return mDoc;
    }
}
