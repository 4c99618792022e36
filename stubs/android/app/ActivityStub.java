package android.app;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the host framework's stub ActivityStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ActivityStub {
    default void dispatchKeyEventForCatcher(KeyEvent event, View decor, Activity activity) {}
    default void dispatchTouchEventForCatcher(MotionEvent ev, View decor, Activity activity) {}
    default boolean getUniversalResizeable(Activity activity) { return false; }
    default void notifyContentChange() {}
    default void notifyWebView(View view, boolean isLoad) {}
}
