/*
 * Adds a lazily resolved document to the base action for operations on a single file. Subclasses
 * define how getDocument finds the document, and the helpers open it for reading through the
 * dependent.
 */
package com.miui.gallery.storage.flow;

import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.storage.ActionDependent;

import java.io.InputStream;

public abstract class SingleFileAction extends FileAction {
    public DocumentFile mDoc;

    public SingleFileAction(ActionDependent dependent) {
        super(dependent);
    }

    public InputStream getInputStream() {
        return mDependent.openInputStream(getDocumentFile());
    }

    public ParcelFileDescriptor openReadFileDescriptor() {
        return mDependent.openFileDescriptor(getDocumentFile(), "r");
    }

    public final DocumentFile getDocumentFile() {
        // Only a non-null result is kept, so a failed lookup is tried again on the next call.
        if (mDoc == null) {
            mDoc = getDocument();
        }
        return mDoc;
    }

    public abstract DocumentFile getDocument();
}
