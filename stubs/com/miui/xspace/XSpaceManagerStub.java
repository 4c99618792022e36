package com.miui.xspace;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.UserHandle;
import android.os.storage.StorageVolume;
import java.io.File;
import java.util.Set;

/**
 * Stand-in for the host framework's stub XSpaceManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class XSpaceManagerStub {
    public boolean belongToCrossXSpaceSecureSettings(int mCallingUserId, String name) { return false; }
    public boolean belongToCrossXSpaceSettings(int mCallingUserId, String name) { return false; }
    public boolean canCrossUser(int callingUserId, int requestedUserId) { return false; }
    public Set<String> getCrossProfileSettings() { return null; }
    public Set<String> getCrossXSpaceSecureSettings() { return null; }
    public int getXSpaceIconMaskId() { return 0; }
    public int getXSpaceUserFlag() { return 0; }
    public int getXSpaceUserId() { return 0; }
    public StorageVolume hookGetStorageVolume(Context context, File file, StorageVolume volume) { return null; }
    public boolean isCrossUserIncomingUri(Context context, int uri) { return false; }
    public boolean isCrossUserService(ServiceInfo sInfo, int userId) { return false; }
    public boolean isUidBelongtoXSpace(int uid) { return false; }
    public boolean isXSpaceMatch(long flags, boolean disabled, int user) { return false; }
    public boolean isXSpaceUserHandle(UserHandle userHandle) { return false; }
    public boolean isXSpaceUserId(int userId) { return false; }
}
