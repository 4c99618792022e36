package miui.securityspace;

import android.os.UserHandle;

/**
 * Stand-in for the vendor SDK's cross-user helper miui.securityspace.CrossUserUtils (vendor framework, which can't
 * be had): the member that the XSpace impl calls. No second (security) space is set up here, so its user id is
 * UserHandle.USER_NULL.
 */
public final class CrossUserUtils {
    private CrossUserUtils() {
    }

    public static int getSecondSpaceId() {
        return UserHandle.USER_NULL;
    }
}
