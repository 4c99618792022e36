package miui.content.pm;

import android.content.Intent;

/**
 * Stand-in for the vendor framework's package manager extras miui.content.pm.ExtraPackageManager (vendor
 * framework, which can't be had): the member that the account impl calls. An account chooser intent that asks
 * for the vendor's own account type would be handed to the vendor's account app; that sign-in app is not on
 * this machine, so no intent is handled here and the stock chooser goes on.
 */
public final class ExtraPackageManager {
    private ExtraPackageManager() {
    }

    public static boolean handleIfContainsXiaomiAccountType(Intent intent) {
        return false;
    }
}
