package android.view;

import android.app.Activity;
import android.graphics.RenderNode;
import android.os.Looper;

/**
 * Stand-in for the host framework's stub MutableIViewStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface MutableIViewStub {
    default void dispatchTouchEventToContentCatcher(MotionEvent event) {}
    default Activity getAttachedActivityInstance() { return null; }
    default Object getAutoUiInfo() { return null; }
    default CharSequence getWindowTitle() { return null; }
    default void initialize(View view, Looper looper) {}
    default void notifyConfirmedWebView(boolean hasRequest) {}
    default boolean notifyWebView(boolean hasRequest) { return false; }
    default void setAutoUiInfo(Object autoUiInfo) {}
    default void setFirst(boolean first) {}
    default void setIsBackgroundColorDecline() {}
    default void setViewToRenderNode(RenderNode rn, View view) {}
}
