/*
 * Declares view hooks whose default bodies do nothing: each boolean query gives false, each
 * object-returning query gives null, and getInstance asks the registry for whichever
 * implementation is registered.
 */
package android.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;

/**
 * Stand-in for the host framework's stub IViewStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface IViewStub {
    static IViewStub getInstance() { return com.miui.base.MiuiStubRegistry.get(IViewStub.class); }
    default void addViewStubProperty(View view, ViewHierarchyEncoder stream) {}
    default boolean checkAndInitWebView(View v, Looper looper) { return false; }
    default WindowInsets consumeTopSystemWindowInsetIfNeeded(String className, View v, WindowInsets insets) { return null; }
    default boolean disableForHoverMode(View v, MotionEvent event) { return false; }
    default Activity getAttachedActivity(View view) { return null; }
    default int[] getCanvasSize(View child, int width, int height) { return null; }
    default void initDefaultAutoHandwritingBounds(View view) {}
    default boolean interceptReceiveContentListener(String packageName) { return false; }
    default void modifyDragStartPosition(Point surfacePosition, Object mLocalState, int flags) {}
    default void onAttachedToWindowEnd(View view) {}
    default void onDetachedFromWindowEnd(View view) {}
    default void onDetachedFromWindowInternalEnd(View view) {}
    default void onMagicPointerInfoChanged(ViewRootImpl viewRootImpl) {}
    default void onUpdateDirtyDisplayList(View child) {}
    default void onViewDetached(View child) {}
    default boolean pointInView(View child, float localX, float localY) { return false; }
    default void postViewDraw(View view, Canvas canvas) {}
    default void postViewLayout(View view) {}
    default void postViewMeasure(View view) {}
    default void preViewDraw(View view, Canvas canvas) {}
    default void preViewDraw(View view, Canvas canvas, ViewGroup parent, long drawingTime) {}
    default void preViewLayout(View view, int left, int top, int right, int bottom) {}
    default int[] preViewMeasure(View view, int widthMeasureSpec, int heightMeasureSpec) { return null; }
    default void setDragView(ViewRootImpl viewRootImpl, View view) {}
    default void setFlagsForParticipant(View view, int changed) {}
    default boolean shouldDrawHoverView(View view, Canvas canvas) { return false; }

    interface MutableIViewStub {
    }
}
