/*
 * Forwards every DocumentFile call to the wrapped file. createFile, createDirectory, delete and
 * renameTo also pass their result through changed, which calls markDirty on the injected
 * ActionDependent with this wrapper. Until injection is called, mDependent is null and changes go
 * unreported. The dependent is marked whatever the wrapped call returned, so a delete that returns
 * false still reports a change.
 */
package androidx.documentfile.provider;

import android.net.Uri;

import com.miui.gallery.storage.ActionDependent;

/**
 * A DocumentFile handed out by the storage solution for a path: it forwards to the file it wraps and
 * reports a change (create, delete, rename) to the FileOperation that injected itself, under the path
 * that the file was asked for.
 */
public class DocumentFileHandleRecordWrapper extends DocumentFile {
    private final DocumentFile mWrapped;
    private final String mOriginPath;
    private ActionDependent mDependent;

    public DocumentFileHandleRecordWrapper(DocumentFile wrapped, String originPath) {
        // The wrapper reports the same parent as the file it wraps; wrapped must be non-null,
        // since it is dereferenced here.
        super(wrapped.getParentFile());
        mWrapped = wrapped;
        mOriginPath = originPath;
    }

    public String getOriginPath() {
        return mOriginPath;
    }

    /**
     * A later call replaces the earlier dependent, and passing null turns reporting off.
     */
    public void injection(ActionDependent dependent) {
        mDependent = dependent;
    }

    /**
     * The wrapped operation runs first, as the argument to this call, so markDirty sees the change
     * already applied.
     */
    private <T> T changed(T result) {
        if (mDependent != null) {
            mDependent.markDirty(this);
        }
        return result;
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        return changed(mWrapped.createFile(mimeType, displayName));
    }

    @Override
    public DocumentFile createDirectory(String displayName) {
        return changed(mWrapped.createDirectory(displayName));
    }

    @Override
    public Uri getUri() {
        return mWrapped.getUri();
    }

    @Override
    public String getName() {
        return mWrapped.getName();
    }

    @Override
    public String getType() {
        return mWrapped.getType();
    }

    @Override
    public boolean isDirectory() {
        return mWrapped.isDirectory();
    }

    @Override
    public boolean isFile() {
        return mWrapped.isFile();
    }

    @Override
    public boolean isVirtual() {
        return mWrapped.isVirtual();
    }

    @Override
    public long lastModified() {
        return mWrapped.lastModified();
    }

    @Override
    public long length() {
        return mWrapped.length();
    }

    @Override
    public boolean canRead() {
        return mWrapped.canRead();
    }

    @Override
    public boolean canWrite() {
        return mWrapped.canWrite();
    }

    @Override
    public boolean delete() {
        return changed(mWrapped.delete());
    }

    @Override
    public boolean exists() {
        return mWrapped.exists();
    }

    @Override
    public DocumentFile[] listFiles() {
        // The children come back exactly as the wrapped file returns them; this class puts no
        // wrapper around them, so changes made through them do not pass through changed here.
        return mWrapped.listFiles();
    }

    @Override
    public boolean renameTo(String displayName) {
        return changed(mWrapped.renameTo(displayName));
    }
}
