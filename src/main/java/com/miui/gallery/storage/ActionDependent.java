/*
 * Callback interface that storage actions and wrapped document files use to reach the operation
 * that owns them. FileOperation implements it by forwarding each method to its own methods, so
 * streams, copies, moves and timestamp changes made through it are handled by that operation,
 * which records written paths for scanning.
 */
package com.miui.gallery.storage;

import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;

import java.io.InputStream;
import java.io.OutputStream;

public interface ActionDependent {

    OutputStream openOutputStream(DocumentFile file);

    InputStream openInputStream(DocumentFile file);

    ParcelFileDescriptor openFileDescriptor(DocumentFile file, String openMode);

    boolean setLastModified(DocumentFile file, long millis);

    boolean moveFile(String sourceFileName, String destinationDirName);

    boolean copyFile(String srcFileName, String destinationPath);

    DocumentFile getDocumentFile(String path, IStoragePermissionStrategy.Permission permission);

    void notifyMediaIfNeed(DocumentFile file);

    void apply(boolean notify, DocumentFile file);

    void markDirty(DocumentFile... files);

}
