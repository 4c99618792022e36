package com.miui.gallery.permission.core;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * App-op checks for the operations that the system lets the user turn off per app beside the runtime
 * permissions.
 */
public class AppOpUtils {
    private static final String OPSTR_WRITE_CLIPBOARD = "android:write_clipboard";

    private AppOpUtils() {
    }

    /**
     * Whether the app may put something on the clipboard: true unless the user denied the write-clipboard
     * op (ignored or errored); the default mode is the system's allow.
     */
    public static boolean isWriteClipBoard(Context context) {
        AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
        if (appOpsManager == null) {
            return true;
        }
        int mode = appOpsManager.unsafeCheckOpNoThrow(OPSTR_WRITE_CLIPBOARD, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT;
    }
}
