package com.miui.gallery.storage.strategies;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.Map;

/**
 * How the gallery may touch a path of the shared storage: which kind of access (Permission) a path needs,
 * whether it is granted (PermissionResult), and how a missing grant is asked for.
 */
public interface IStoragePermissionStrategy {

    enum Permission {
        QUERY, INSERT, UPDATE, DELETE, QUERY_DIRECTORY, INSERT_DIRECTORY, DELETE_DIRECTORY
    }

    /** The answer for one path and one kind of access. */
    class PermissionResult {
        public final String path;
        public final Permission type;
        public boolean granted;
        /** The user can grant it (a folder that a request can open), not only the system. */
        public boolean applicable;
        public boolean sdcardReadOnly;

        public PermissionResult(String path, Permission type, boolean granted, boolean applicable) {
            this.path = path;
            this.type = type;
            this.granted = granted;
            this.applicable = applicable;
        }

        @Override
        public String toString() {
            return "PermissionResult{path=" + path + ", type=" + type + ", granted=" + granted
                    + ", applicable=" + applicable + ", sdcardReadOnly=" + sdcardReadOnly + "}";
        }
    }

    PermissionResult checkPermission(String path, Permission permission);

    List<PermissionResult> checkPermission(List<String> paths, Permission permission);

    List<PermissionResult> checkPermission(Object context, int requestCode, Permission permission);

    void requestPermission(FragmentActivity activity, String rootPath, Permission... permission);

    void requestPermission(FragmentActivity activity, String rootPath, Map<String, Object> preselectPaths, Permission... permission);

    void onHandleRequestPermissionResult(FragmentActivity activity, int resultCode, int requestCode, Intent data);

    void onHandleRequestPermissionResult(FragmentActivity activity, Uri rootPath);

    void onHandleRequestPermissionResult(Fragment fragment, Uri rootPath);

    void registerPermissionObserver(ContentObserver observer);

    void unregisterPermissionObserver(ContentObserver observer);
}
