/*
 * Groups storage work on one thread into a scope that collects the paths it changes and triggers a
 * media scan for them when the scope closes. begin pushes a new operation onto a per-thread stack
 * and moves the pending paths of the current top into it. close pops it and either hands its paths
 * back to the enclosing operation or, when it was the outermost, scans them. Action objects and
 * the files returned by getDocumentFile get mDependent, which routes their file work back through
 * this operation so writes are recorded in mChanged. All file access itself is delegated to the
 * StorageSolutionProvider instance.
 */
package com.miui.gallery.storage;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;
import androidx.documentfile.provider.DocumentFileHandleRecordWrapper;
import androidx.documentfile.provider.GalleryRawDocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.storage.flow.ApplyAction;
import com.miui.gallery.storage.flow.CheckAction;
import com.miui.gallery.storage.flow.CopyAction;
import com.miui.gallery.storage.flow.CreateAction;
import com.miui.gallery.storage.flow.DeleteAction;
import com.miui.gallery.storage.flow.EnsureDirAction;
import com.miui.gallery.storage.flow.MoveAction;
import com.miui.gallery.storage.flow.PermissionAction;
import com.miui.gallery.storage.flow.SetLastModifiedAction;
import com.miui.gallery.storage.flow.UpdateAction;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.storage.utils.Utils;
import com.miui.gallery.util.FileHandleRecordHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Meant for try-with-resources. close must run on the same thread as begin and in reverse order of
 * the begin calls, because it pops whatever is on top of this thread's stack.
 */
public class FileOperation implements AutoCloseable{
    /**
     * Passed to the provider by the two- and three-argument getDocumentFile, and by copyFile and
     * moveFile. The Bundle overload does not use it.
     */
    public final String mInvokerTag;
    /**
     * Only the outermost operation's value matters. True scans each changed path separately; false
     * hands the whole set to one batch scan call.
     */
    public final boolean mSync;
    /**
     * Set through injection and passed to every media scan, so it must be injected before any
     * operation that changes files closes or calls notifyMediaIfNeed.
     */
    public static Context mContext;
    /**
     * Each thread gets its own stack, created lazily by begin, so operations on different threads
     * never see each other's pending paths.
     */
    public static final ThreadLocal<Stack<FileOperation>> mNesting = new ThreadLocal<>();
    /**
     * Handed to actions and wrapped document files so their I/O comes back through this
     * operation's methods and lands in mChanged.
     */
    public final ActionDependent mDependent;
    /**
     * Holds the origin paths of files that were written or inserted but not yet scanned. Because
     * it is a set, a path marked several times is scanned once.
     */
    public final Set<String> mChanged = new HashSet<>();

    public FileOperation(String invoker, boolean sync) {
        mSync = sync;
        mInvokerTag = invoker;
        // Each method forwards to the enclosing instance, so calls made through mDependent use
        // that instance's mChanged and mInvokerTag.
        mDependent = new ActionDependent() {
            @Override
            public OutputStream openOutputStream(DocumentFile file) {
                return FileOperation.this.openOutputStream(file);
            }

            @Override
            public InputStream openInputStream(DocumentFile file) {
                return FileOperation.this.openInputStream(file);
            }

            @Override
            public ParcelFileDescriptor openFileDescriptor(DocumentFile file, String openMode) {
                return FileOperation.this.openFileDescriptor(file, openMode);
            }

            @Override
            public boolean setLastModified(DocumentFile file, long millis) {
                return FileOperation.this.setLastModified(file, millis);
            }

            @Override
            public boolean moveFile(String sourceFileName, String destinationDirName) {
                return FileOperation.this.moveFile(sourceFileName, destinationDirName);
            }

            @Override
            public boolean copyFile(String srcFileName, String destinationPath) {
                return FileOperation.this.copyFile(srcFileName, destinationPath);
            }

            @Override
            public DocumentFile getDocumentFile(String path, IStoragePermissionStrategy.Permission permission) {
                return FileOperation.this.getDocumentFile(path, permission);
            }

            @Override
            public void notifyMediaIfNeed(DocumentFile file) {
                FileOperation.this.notifyMediaIfNeed(file);
            }

            @Override
            public void apply(boolean insert, DocumentFile file) {
                FileOperation.this.markDirty(file);
                if (insert) notifyMediaIfNeed(file);
            }

            @Override
            public void markDirty(DocumentFile... files) {
                FileOperation.this.markDirty(files);
            }
        };
    }

    public static FileOperation begin(String invoker) {
        return begin(invoker, false);
    }

    /**
     * Example: outer has marked path A when begin runs. The new inner operation takes {A} and
     * outer is left empty. Inner then marks B, and inner.close returns {A, B} to outer, so
     * outer.close scans both.
     */
    public static FileOperation begin(String invoker, boolean sync) {
        FileOperation operation = new FileOperation(invoker, sync);
        // The stack is created on the first begin of each thread and is kept afterwards, even once
        // it is empty.
        Stack<FileOperation> operations = mNesting.get();
        if (operations == null) {
            operations = new Stack<>();
            mNesting.set(operations);
        }
        if (!operations.empty()) {
            operation.takeOver(operations.peek());
        }
        operations.add(operation);
        return operation;
    }

    /**
     * Builds the tag from both strings with FileHandleRecordHelper and otherwise behaves like
     * begin(invoker).
     */
    public static FileOperation begin(String context, String invoker) {
        return begin(FileHandleRecordHelper.appendInvokerTag(context, invoker));
    }

    public static FileOperation begin(String context, String invoker, boolean sync) {
        return begin(FileHandleRecordHelper.appendInvokerTag(context, invoker), sync);
    }

    /**
     * The static permission helpers only forward to the provider and neither read nor change any
     * operation.
     */
    public static IStoragePermissionStrategy.PermissionResult checkPermission(String path, IStoragePermissionStrategy.Permission permission) {
        return StorageSolutionProvider.get().checkPermission(path, permission);
    }

    public static List<IStoragePermissionStrategy.PermissionResult> checkPermission(List<String> paths, IStoragePermissionStrategy.Permission permission) {
        return StorageSolutionProvider.get().checkPermission(paths, permission);
    }

    public static List<IStoragePermissionStrategy.PermissionResult> checkPermission(Object context, int requestCode, IStoragePermissionStrategy.Permission permission) {
        return StorageSolutionProvider.get().checkPermission(context, requestCode, permission);
    }

    public static void requestPermission(FragmentActivity activity, String rootPath, IStoragePermissionStrategy.Permission... permission) {
        StorageSolutionProvider.get().requestPermission(activity, rootPath, permission);
    }

    public static void requestPermission(FragmentActivity activity, String rootPath, Map<String, Object> preselectPaths, IStoragePermissionStrategy.Permission... permission) {
        StorageSolutionProvider.get().requestPermission(activity, rootPath, preselectPaths, permission);
    }

    public static void onHandleRequestPermissionResult(FragmentActivity activity, int resultCode, int requestCode, Intent data) {
        StorageSolutionProvider.get().onHandleRequestPermissionResult(activity, resultCode, requestCode, data);
    }

    public static void onHandleRequestPermissionResult(FragmentActivity activity, Uri rootPath) {
        StorageSolutionProvider.get().onHandleRequestPermissionResult(activity, rootPath);
    }

    public static void onHandleRequestPermissionResult(Fragment fragment, Uri rootPath) {
        StorageSolutionProvider.get().onHandleRequestPermissionResult(fragment, rootPath);
    }

    public static void registerPermissionObserver(ContentObserver observer){
        StorageSolutionProvider.get().registerPermissionObserver(observer);
    }

    public static void unregisterPermissionObserver(ContentObserver observer) {
        StorageSolutionProvider.get().unregisterPermissionObserver(observer);
    }

    /**
     * Unlike the other overloads, this one passes the fixed name "default" and the Bundle to the
     * provider instead of the invoker tag.
     */
    public DocumentFile getDocumentFile(String path, IStoragePermissionStrategy.Permission permission, Bundle args) {
        DocumentFile file = StorageSolutionProvider.get().getDocumentFile("default", path, permission, args);
        afterGetDocument(file, permission);
        return file;
    }

    public DocumentFile getDocumentFile(String path, IStoragePermissionStrategy.Permission permission) {
        DocumentFile file = StorageSolutionProvider.get().getDocumentFile(path, permission, mInvokerTag);
        afterGetDocument(file, permission);
        return file;
    }

    public DocumentFile getDocumentFile(String ticket, String path, IStoragePermissionStrategy.Permission permission){
        DocumentFile file = StorageSolutionProvider.get().getDocumentFile(ticket ,path, permission, mInvokerTag);
        afterGetDocument(file, permission);
        return file;
    }

    @Override
    public void close() {
        // Pops whatever is on top, which is this instance only when begin/close pairs are nested
        // properly. On a thread that never called begin, mNesting.get() is null and this line
        // throws NullPointerException.
        FileOperation operation = mNesting.get().pop();
        // Only the outermost operation scans; nested ones pass their changes up to the enclosing one.
        if (mNesting.get().empty()) {
            // When the set is empty, no scan call is made at all.
            if (mChanged.size() > 0) {
                if (mSync) {
                    for (String path : mChanged) {
                        Utils.triggerMediaScan(mContext, path);
                    }
                } else {
                    Utils.triggerMediaScan2(mContext, mChanged);
                }
                // Once scanned, the paths are dropped, so this instance holds no pending work
                // afterwards.
                mChanged.clear();
            }

        } else {
            // The enclosing operation, now on top, takes every pending path, including those it
            // handed over at begin, so nothing is lost between levels.
            mNesting.get().peek().takeOver(this);
        }
    }

    /**
     * Each factory hands the action mDependent, so the action's file work is recorded in this
     * operation and scanned when the outermost operation closes.
     */
    public CreateAction createAction(String decedent) {
        return new CreateAction(decedent, mDependent);
    }

    public DeleteAction.Builder deleteActionBuild(String path, boolean recursively) {
        return new DeleteAction.Builder(path, recursively, mDependent);
    }

    /**
     * Same as deleteDirAction except that the recursive flag is false.
     */
    public DeleteAction deleteAction(String path) {
        return new DeleteAction(path, false, mDependent);
    }

    public UpdateAction updateAction(String path) {
        return new UpdateAction(path, mDependent);
    }

    public CheckAction checkAction(String path) {
        return new CheckAction(path, mDependent);
    }

    public CheckAction checkAction(DocumentFile file) {
        return new CheckAction(file, mDependent);
    }

    public ApplyAction applyAction(String path) {
        return new ApplyAction(path, mDependent);
    }

    public ApplyAction applyAction(String path, boolean notify) {
        return new ApplyAction(path, notify, mDependent);
    }

    public EnsureDirAction ensureDirAction(String path, boolean notify) {
        return new EnsureDirAction(path, notify, mDependent);
    }

    public DeleteAction deleteDirAction(String path) {
        return new DeleteAction(path, true, mDependent);
    }

    public MoveAction moveAction(String from, String to){
        return new MoveAction(from, to, mDependent);
    }

    public CopyAction copyAction(String from,String to){
        return new CopyAction(from,to, mDependent);
    }

    public SetLastModifiedAction setLastModifiedAction(String path, long time){
        return new SetLastModifiedAction(path, time, mDependent);
    }

    /**
     * Built without mDependent, so it does not touch this operation's pending paths.
     */
    public PermissionAction checkPermissionAction() {
        return new PermissionAction();
    }

    /**
     * The context is static and shared by all operations and threads, so a later call replaces it
     * for all of them.
     */
    public static void injection(Context context) {
        mContext = context;
    }

    /**
     * Moves the paths rather than copying them: the source is left empty, so the two operations do
     * not both scan the same handed-over paths.
     */
    public final void takeOver(FileOperation fileOperation) {
        this.mChanged.addAll(fileOperation.mChanged);
        fileOperation.mChanged.clear();
    }

    /**
     * Only the two wrapper types carry an origin path. Any other DocumentFile and any null element
     * fail instanceof and are skipped, and a null or empty array does nothing.
     */
    public final void markDirty(DocumentFile... files) {
        if (files != null && files.length > 0) {
            for (DocumentFile file : files) {
                if (file instanceof DocumentFileHandleRecordWrapper) {
                    mChanged.add(((DocumentFileHandleRecordWrapper) file).getOriginPath());
                } else if (file instanceof GalleryRawDocumentFile) {
                    mChanged.add(((GalleryRawDocumentFile) file).getOriginPath());
                }
            }
        }
    }

    /**
     * Only a DocumentFileHandleRecordWrapper gets mDependent, so its later I/O routes through this
     * operation. A file requested with INSERT is marked dirty right away, before any write
     * happens.
     */
    public final void afterGetDocument(DocumentFile file, IStoragePermissionStrategy.Permission permission) {
        if (file != null && file instanceof DocumentFileHandleRecordWrapper) {
            ((DocumentFileHandleRecordWrapper) file).injection(mDependent);
            if (permission == IStoragePermissionStrategy.Permission.INSERT) {
                markDirty(file);
            }
        }
    }

    /**
     * Scans immediately only for a wrapper whose path is pending here, then removes that path so
     * close does not scan it again. A GalleryRawDocumentFile or a path that was never marked dirty
     * is ignored.
     */
    public final void notifyMediaIfNeed(DocumentFile file) {
        if (file != null && file instanceof DocumentFileHandleRecordWrapper) {
            String path = ((DocumentFileHandleRecordWrapper) file).getOriginPath();
            if (mChanged.contains(path)) {
                Utils.triggerMediaScan(mContext, path);
                mChanged.remove(path);
            }
        }
    }

    /**
     * Passes mInvokerTag and mDependent so the provider can call back into this operation while
     * copying or moving.
     */
    public final boolean copyFile(String sourceFileName, String destinationPath) {
        return StorageSolutionProvider.get().copyFile(sourceFileName, destinationPath, mInvokerTag, mDependent);
    }

    public final boolean moveFile(String sourceFileName, String destinationDirName) {
        return StorageSolutionProvider.get().moveFile(sourceFileName, destinationDirName, mInvokerTag, mDependent);
    }

    /**
     * A null file returns false without reaching the provider.
     */
    public final boolean setLastModified(DocumentFile file, long millis) {
        if (file != null) {
            return StorageSolutionProvider.get().setLastModified(file, millis, mDependent);
        }
        return false;
    }

    public final InputStream openInputStream(DocumentFile file) {
        return StorageSolutionProvider.get().openInputStream(file, mDependent);
    }

    /**
     * Marks the file dirty after the open call returns, whether or not a stream came back. If the
     * provider throws, mChanged stays unchanged.
     */
    public OutputStream openOutputStream(DocumentFile file) {
        OutputStream os = StorageSolutionProvider.get().openOutputStream(file, mDependent);
        markDirty(file);
        return os;
    }

    public final ParcelFileDescriptor openFileDescriptor(DocumentFile file, String openMode) {
        ParcelFileDescriptor fd = StorageSolutionProvider.get().openFileDescriptor(file, openMode, mDependent);
        // Any mode containing w, such as "w", "rw" or "wt", counts as a write and marks the file,
        // while "r" does not. A null openMode throws NullPointerException here after the
        // descriptor has been opened.
        if (openMode.contains("w")) markDirty(file);
        return fd;
    }
}
