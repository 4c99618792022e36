// Stand-in for the vendor UI SDK's miuix.core.util.WindowUtils (no registry serves it).
package miuix.core.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class WindowUtils {
    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** The display that the context shows on. */
    public static Display getDisplay(Context context) {
        return getWindowManager(context).getDefaultDisplay();
    }
}
