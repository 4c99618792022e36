package miuix.smartaction;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the vendor UI SDK's miuix.smartaction.SmartActionHelper (no registry serves it). The smart action
 * service is part of the vendor's system, which is not here: no view is supported, so callers take their own
 * floating menu.
 */
public class SmartActionHelper {
    public static boolean isSupportSmartAction(Context context, View view) {
        return false;
    }
}
