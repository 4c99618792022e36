package com.miui.gallery.permission.core;

/**
 * A screen that asks for runtime permissions through {@link PermissionInjector}.
 */
public interface PermissionCheckCallback {
    /**
     * The permissions that the screen asks for.
     */
    Permission[] getRuntimePermissions();

    /**
     * Called once the check is over. The arrays run in step with {@code permissions}: {@code results} holds
     * each permission's grant state, {@code grantedByUser} is true where the user granted it during this check.
     */
    void onPermissionsChecked(Permission[] permissions, int[] results, boolean[] grantedByUser);
}
