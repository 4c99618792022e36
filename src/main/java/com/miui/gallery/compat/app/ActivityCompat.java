package com.miui.gallery.compat.app;

import android.app.Activity;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * The window state of an activity as the pages ask for it: shared screen (multi-window) and floating window
 * (free-form windowing mode).
 */
public class ActivityCompat {
    private ActivityCompat() {
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }

    /** Whether the context's window floats in free-form windowing mode. */
    public static boolean isInFreeFormWindow(Context context) {
        return context != null && context.getResources().getConfiguration().windowConfiguration.getWindowingMode()
                == WindowConfiguration.WINDOWING_MODE_FREEFORM;
    }

    /** The same for the activity that a view's context belongs to. */
    public static boolean isCurrentInFreeFormWindow(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return isInFreeFormWindow(c != null ? c : context);
    }
}
