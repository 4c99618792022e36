/*
 * Answers XSpace questions for the XSpaceManagerStub hooks. Most methods delegate to
 * XSpaceUserHandle, MiuiSettings or XSpaceUtils; a few hold logic of their own: a fixed user id
 * 999, flag masks, a package-startability check and a fallback for storage-volume lookup. No state
 * is kept, so the methods can be called in any order.
 */
package com.miui.xspace;

import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.miui.R;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MiuiSettings;

import java.io.File;
import java.util.Set;

import miui.securityspace.CrossUserUtils;
import miui.securityspace.XSpaceUserHandle;
import miui.securityspace.XSpaceUtils;

public class XSpaceManagerImpl extends XSpaceManagerStub {
    private static final String TAG = "XSpaceManagerImpl";

    public boolean isXSpaceUserId(int userId) {
        return XSpaceUserHandle.isXSpaceUserId(userId);
    }

    public boolean isXSpaceUserHandle(UserHandle userHandle) {
        return XSpaceUserHandle.isXSpaceUser(userHandle);
    }

    public boolean isUidBelongtoXSpace(int uid) {
        return XSpaceUserHandle.isUidBelongtoXSpace(uid);
    }

    public int getXSpaceIconMaskId() {
        return R.drawable.ic_corp_icon_xspace;
    }

    public int getXSpaceUserId() {
        // The same literal 999 is compared against in isCrossUserIncomingUri and passed to
        // getStorageVolume in hookGetStorageVolume.
        return 999;
    }

    public int getXSpaceUserFlag() {
        return 8388608;
    }

    public boolean belongToCrossXSpaceSecureSettings(int mCallingUserId, String name) {
        return MiuiSettings.XSpace.belongToCrossXSpaceSecureSettings(name, mCallingUserId);
    }

    public boolean belongToCrossXSpaceSettings(int mCallingUserId, String name) {
        return MiuiSettings.System.belongToCrossXSpaceSettings(name, mCallingUserId);
    }

    public Set<String> getCrossProfileSettings() {
        return MiuiSettings.CROSS_PROFILE_SETTINGS;
    }

    public Set<String> getCrossXSpaceSecureSettings() {
        return MiuiSettings.XSpace.CROSS_PROFILE_SECURE_SETTINGS;
    }

    /**
     * True only when the context runs as user 0 and the passed value equals 999.
     */
    public boolean isCrossUserIncomingUri(Context context, int uri) {
        return context.getUserId() == 0 && uri == 999;
    }

    /**
     * False for any user that is not XSpace, and true when there is no service info. Otherwise it
     * asks the package manager whether the package can start for that user: a SecurityException
     * gives true, a normal return gives false, and any other exception gives false.
     */
    public boolean isCrossUserService(ServiceInfo sInfo, int userId) {
        if (!isXSpaceUserId(userId)) {
            return false;
        }
        if (sInfo == null) {
            return true;
        }
        try {
            AppGlobals.getPackageManager().checkPackageStartable(sInfo.packageName, userId);
            return false;
        } catch (SecurityException e) {
            return true;
        } catch (Exception e2) {
            return false;
        }
    }

    public boolean canCrossUser(int callingUserId, int requestedUserId) {
        return XSpaceUserHandle.canCrossUser(callingUserId, requestedUserId);
    }

    public boolean isXSpaceMatch(long flags, boolean disabled, int user) {
        // Requires an XSpace user, bit 4194304 set and not disabled. For example, flags 4194305
        // match because 4194305 & 4194304 is nonzero, while flags 1 do not.
        return isXSpaceUserId(user) && (4194304 & flags) != 0 && !disabled;
    }

    /**
     * Acts only when no volume was found and a file is given. An XSpace external path is first
     * looked up as user 999. If that still yields null and the context user is the second-space
     * id, the lookup is repeated as user 0. Otherwise the possibly null result is returned.
     */
    public StorageVolume hookGetStorageVolume(Context context, File file, StorageVolume volume) {
        if (volume == null && file != null) {
            StorageVolume result = volume;
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (XSpaceUtils.isXSpaceExternalPath(file.getAbsolutePath())) {
                result = StorageManager.getStorageVolume(file, 999);
            }
            return (result != null || context.getUserId() != CrossUserUtils.getSecondSpaceId()) ? result : StorageManager.getStorageVolume(file, 0);
        }
        return volume;
    }
}
