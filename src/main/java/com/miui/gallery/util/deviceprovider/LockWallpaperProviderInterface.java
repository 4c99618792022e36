/*
 * Declares binding, unbinding and a lock-wallpaper save call against a theme service.
 */
package com.miui.gallery.util.deviceprovider;

import android.content.Context;

public interface LockWallpaperProviderInterface {
    boolean initThemeMangerService(Context context);

    void unbindThemeMangerService(Context context);

    boolean callRpcSaveLockWallpaper(String path);
}
