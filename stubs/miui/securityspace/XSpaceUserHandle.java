package miui.securityspace;

import android.os.UserHandle;

/**
 * Stand-in for the vendor SDK's second-app-space (XSpace) user helper miui.securityspace.XSpaceUserHandle (vendor
 * framework, which can't be had): the XSpace is the user 999 that the XSpace impl names. Its apps and those of
 * the owner (user 0) may reach each other; other users only themselves.
 */
public final class XSpaceUserHandle {
    public static final int XSPACE_USER_ID = 999;

    private XSpaceUserHandle() {
    }

    public static boolean isXSpaceUserId(int userId) {
        return userId == XSPACE_USER_ID;
    }

    public static boolean isXSpaceUser(UserHandle userHandle) {
        return userHandle != null && isXSpaceUserId(userHandle.getIdentifier());
    }

    public static boolean isUidBelongtoXSpace(int uid) {
        return isXSpaceUserId(UserHandle.getUserId(uid));
    }

    public static boolean canCrossUser(int callingUserId, int requestedUserId) {
        if (callingUserId == requestedUserId) {
            return true;
        }
        return (isXSpaceUserId(callingUserId) && requestedUserId == UserHandle.USER_SYSTEM)
                || (callingUserId == UserHandle.USER_SYSTEM && isXSpaceUserId(requestedUserId));
    }
}
