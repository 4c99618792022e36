/*
 * Checks whether a path is on secondary storage that is currently read-only; checkSdCardReadOnly
 * applies that check only on international builds.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.secret;

import android.text.TextUtils;

import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalBaseMethod;
import com.miui.gallery.storage.StorageManager;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.StorageUtils;

public abstract class GlobalSecretBaseMethod extends GlobalBaseMethod {

    public final boolean isReadOnly(String path) {
        return !TextUtils.isEmpty(path) && StorageUtils.isInSecondaryStorage(path) && StorageManager.getInstance().isSecondaryStorageReadOnly();
    }

    /**
     * Always false on non-international builds; isReadOnly itself is false for an empty or null
     * path.
     */
    public final boolean checkSdCardReadOnly(String path) {
        return BaseBuildUtil.isInternational() && isReadOnly(path);
    }
}
