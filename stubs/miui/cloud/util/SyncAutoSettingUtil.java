package miui.cloud.util;

import android.content.ContentResolver;

/** Stand-in for the vendor cloud SDK's sync setting helper: the global auto-sync switch is the framework's. */
public class SyncAutoSettingUtil {
    public static boolean getXiaomiGlobalSyncAutomatically() {
        return ContentResolver.getMasterSyncAutomatically();
    }
}
