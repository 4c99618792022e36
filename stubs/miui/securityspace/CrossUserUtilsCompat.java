package miui.securityspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the vendor framework's cross-user helper (not on this machine). Starting an
 * activity "as the caller" for another user needs the vendor's hidden framework call; here the
 * activity starts the intent itself, in its own user.
 */
public class CrossUserUtilsCompat {
    public static void startActivityAsCaller(Activity activity, Intent intent, Bundle options,
            boolean ignoreTargetSecurity, int userId) {
        activity.startActivity(intent, options);
    }
}
