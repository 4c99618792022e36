package com.miui.gallery.permission.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * The storage permissions that the gallery needs and their checks: READ_MEDIA_IMAGES and READ_MEDIA_VIDEO from
 * Android 13 (API 33) on, WRITE_EXTERNAL_STORAGE (which takes reading with it) below.
 */
public class PermissionUtils {
    private PermissionUtils() {
    }

    public static ArrayList<Permission> getExternalStoragePermission() {
        ArrayList<Permission> permissions = new ArrayList<>();
        for (String name : storagePermissionNames()) {
            permissions.add(new Permission(name, null, true));
        }
        return permissions;
    }

    /**
     * Whether the app may read the media on the storage: with {@code all} every storage permission must be
     * granted, otherwise one of them is enough.
     */
    public static boolean canAccessStorage(Context context, boolean all) {
        if (context == null) {
            return false;
        }
        boolean any = false;
        for (String name : storagePermissionNames()) {
            boolean granted = ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
            if (!granted && all) {
                return false;
            }
            any |= granted;
        }
        return any;
    }

    public static boolean checkStoragePermission(Context context) {
        return canAccessStorage(context, true);
    }

    private static String[] storagePermissionNames() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
        }
        return new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    }
}
