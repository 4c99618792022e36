/*
 * Gives the process one storage manager, made lazily by init or get and kept in sManager. The
 * manager answers permission checks from the file system's own read and write rights. Grant
 * requests only log, and the result callbacks do nothing. getDocumentFile checks the permission
 * first and then wraps a raw document file over the path, creating folders for INSERT_DIRECTORY.
 * Streams, descriptors, copies, moves and timestamps all pass straight to
 * OExtendedStorageOperator.
 */
package com.miui.gallery.storage;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.documentfile.provider.DocumentFileHandleRecordWrapper;
import androidx.documentfile.provider.GalleryRawDocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.storage.strategies.android26.OExtendedStorageOperator;
import com.miui.gallery.storage.strategies.base.StorageStrategyManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The process's storage solution: it resolves a path into a DocumentFile when the gallery holds the asked
 * permission on it (the file system's own access rights: reading needs a readable file or folder, writing a
 * writable folder that holds the path), and does the extended operations through OExtendedStorageOperator.
 * init is called at a process's start; get() makes it over the application's context otherwise.
 */
public final class StorageSolutionProvider {
    private static final String TAG = "StorageSolutionProvider";
    /**
     * volatile so the unlocked read in get sees a manager that init has fully built on another
     * thread.
     */
    private static volatile StorageStrategyManager sManager;

    private StorageSolutionProvider() {
    }

    /**
     * Synchronized with a null check, so later calls keep the first manager and
     * FileOperation.injection runs only once.
     */
    public static synchronized void init(Context context) {
        if (sManager == null) {
            // The manager lives for the process, so it is given the application context instead of
            // a possible activity.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            FileOperation.injection(app);
            sManager = new FileSystemStrategyManager(app);
        }
    }

    /**
     * Two threads may both see null here; the synchronized init still builds only one manager.
     */
    public static StorageStrategyManager get() {
        if (sManager == null) {
            init(GalleryApp.sGetAndroidContext());
        }
        return sManager;
    }

    static final class FileSystemStrategyManager implements StorageStrategyManager {
        private final OExtendedStorageOperator mOperator;
        private final List<ContentObserver> mObservers = Collections.synchronizedList(new ArrayList<>());

        FileSystemStrategyManager(Context context) {
            mOperator = new OExtendedStorageOperator(context);
        }

        private static boolean isWrite(Permission permission) {
            // Every permission except the two query kinds counts as a write, so any new Permission
            // constant is checked as a write.
            return permission != Permission.QUERY && permission != Permission.QUERY_DIRECTORY;
        }

        /** The nearest folder that exists on the way up from the path (itself when it is one). */
        private static File existingAncestor(File file) {
            // Starts from the parent, not the path itself. For /a/b/c.jpg, where /a exists but
            // /a/b does not, it returns /a, and for an existing folder it returns that folder's
            // parent.
            File f = file.getAbsoluteFile().getParentFile();
            // Null only when no folder exists anywhere up to the root.
            while (f != null && !f.exists()) {
                f = f.getParentFile();
            }
            return f;
        }

        @Override
        public PermissionResult checkPermission(String path, Permission permission) {
            boolean granted = false;
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                File folder = existingAncestor(file);
                if (isWrite(permission)) {
                    // Only the nearest existing folder is checked, so a read-only file inside a
                    // writable folder is still granted.
                    granted = folder != null && folder.canWrite();
                } else {
                    // A path that exists must itself be readable; a missing one falls back to
                    // whether its nearest folder can be read.
                    granted = file.exists() ? file.canRead() : folder != null && folder.canRead();
                }
            }
            return new PermissionResult(path, permission, granted, false);
        }

        @Override
        public List<PermissionResult> checkPermission(List<String> paths, Permission permission) {
            List<PermissionResult> results = new ArrayList<>();
            // A null list gives an empty result; otherwise there is one result per path in input
            // order, duplicates included.
            if (paths != null) {
                for (String path : paths) {
                    results.add(checkPermission(path, permission));
                }
            }
            return results;
        }

        @Override
        public List<PermissionResult> checkPermission(Object context, int requestCode, Permission permission) {
            // No folder is waiting for a grant: the file system's rights are all there is.
            return new ArrayList<>();
        }

        @Override
        public void requestPermission(FragmentActivity activity, String rootPath, Permission... permission) {
            // Nothing is launched, so the result callbacks below never receive anything from here.
            DefaultLogger.w(TAG, "no grant can be asked for %s", rootPath);
        }

        @Override
        public void requestPermission(FragmentActivity activity, String rootPath, Map<String, Object> preselectPaths, Permission... permission) {
            // The preselected paths are ignored.
            requestPermission(activity, rootPath, permission);
        }

        @Override
        public void onHandleRequestPermissionResult(FragmentActivity activity, int resultCode, int requestCode, Intent data) {
        }

        @Override
        public void onHandleRequestPermissionResult(FragmentActivity activity, Uri rootPath) {
        }

        @Override
        public void onHandleRequestPermissionResult(Fragment fragment, Uri rootPath) {
        }

        @Override
        public void registerPermissionObserver(ContentObserver observer) {
            // Registering the same observer twice adds it twice, and each unregister removes one
            // occurrence.
            mObservers.add(observer);
        }

        @Override
        public void unregisterPermissionObserver(ContentObserver observer) {
            mObservers.remove(observer);
        }

        @Override
        public DocumentFile getDocumentFile(String path, Permission permission, String invokerTag) {
            // An empty path or a refused check gives null; invokerTag is used only in this log
            // line.
            if (TextUtils.isEmpty(path) || !checkPermission(path, permission).granted) {
                DefaultLogger.w(TAG, "%s: no %s permission on %s", invokerTag, permission, path);
                return null;
            }
            File file = new File(path);
            // Only INSERT_DIRECTORY creates missing folders, and a failed mkdirs gives null. Other
            // permissions can wrap a file that does not exist yet.
            if (permission == Permission.INSERT_DIRECTORY && !file.exists() && !file.mkdirs()) {
                return null;
            }
            return new DocumentFileHandleRecordWrapper(new GalleryRawDocumentFile(null, file), path);
        }

        @Override
        public DocumentFile getDocumentFile(String ticket, String path, Permission permission, String invokerTag) {
            // The ticket is dropped.
            return getDocumentFile(path, permission, invokerTag);
        }

        @Override
        public DocumentFile getDocumentFile(String ticket, String path, Permission permission, Bundle args) {
            // The ticket becomes the invoker tag for logging, and args are ignored.
            return getDocumentFile(path, permission, ticket);
        }

        @Override
        public InputStream openInputStream(DocumentFile file, ActionDependent dependent) {
            // The operator gets the file without a second permission check here.
            return mOperator.openInputStream(file, dependent);
        }

        @Override
        public OutputStream openOutputStream(DocumentFile file, ActionDependent dependent) {
            return mOperator.openOutputStream(file, dependent);
        }

        @Override
        public ParcelFileDescriptor openFileDescriptor(DocumentFile file, String mode, ActionDependent dependent) {
            return mOperator.openFileDescriptor(file, mode, dependent);
        }

        @Override
        public boolean copyFile(String src, String dst, String label, ActionDependent dependent) {
            return mOperator.copyFile(src, dst, label, dependent);
        }

        @Override
        public boolean moveFile(String src, String dst, String label, ActionDependent dependent) {
            return mOperator.moveFile(src, dst, label, dependent);
        }

        @Override
        public boolean setLastModified(DocumentFile file, long lastModified, ActionDependent dependent) {
            return mOperator.setLastModified(file, lastModified, dependent);
        }
    }
}
