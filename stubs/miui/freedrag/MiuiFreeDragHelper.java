package miui.freedrag;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the vendor framework's free-drag gesture helper (vendor framework, which can't be had): the
 * vendor's gesture engine that turns a touch sequence into a free drag is not here, so no touch starts one.
 */
public final class MiuiFreeDragHelper {
    private MiuiFreeDragHelper() {
    }

    public static void initialize(Context context) {
    }

    public static void dispatchTouchEvent(MotionEvent event, View view) {
    }
}
