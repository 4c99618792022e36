package android.view;

import android.os.Looper;

/**
 * Stand-in for the host framework's stub IViewStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface IViewStub {
    default boolean checkAndInitWebView(View v, Looper looper) { return false; }
    default void setDragView(ViewRootImpl viewRootImpl, View view) {}

    public interface MutableIViewStub {
    }
}
