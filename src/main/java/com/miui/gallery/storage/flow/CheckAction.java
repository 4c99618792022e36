/*
 * Tests whether a file exists, given either a path resolved with query access or a ready document;
 * running returns true only for a non-null document that exists.
 */
package com.miui.gallery.storage.flow;

import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.storage.ActionDependent;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;

public class CheckAction extends SingleFileAction {
    public String mPath;

    public CheckAction(String path, ActionDependent dependent) {
        super(dependent);
        this.mPath = path;
    }

    /**
     * Built from a document, mPath stays null, so getPermission declares nothing and
     * checkPermission passes without any lookup.
     */
    public CheckAction(DocumentFile doc, ActionDependent dependent) {
        super(dependent);
        this.mDoc = doc;
    }

    @Override
    public boolean doRun() {
        DocumentFile doc = getDocumentFile();
        return doc != null && doc.exists();
    }

    @Override
    public PermissionAction getPermission() {
        if (!TextUtils.isEmpty(mPath)) {
            return new PermissionAction()
                    .add(mPath, IStoragePermissionStrategy.Permission.QUERY);
        }
        return new PermissionAction();
    }

    @Override
    public DocumentFile getDocument() {
        // A document supplied to the constructor is kept; a path is resolved only while no
        // document is held yet.
        if (!TextUtils.isEmpty(mPath) && mDoc == null) {
            mDoc = mDependent.getDocumentFile(mPath, IStoragePermissionStrategy.Permission.QUERY);
        }

        return mDoc;
    }
}
