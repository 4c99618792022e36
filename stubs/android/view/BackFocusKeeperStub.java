package android.view;

import android.os.Handler;

/**
 * Stand-in for the host framework's stub BackFocusKeeperStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface BackFocusKeeperStub {
    default void attach(ViewTreeObserver viewTreeObserver) {}
    default void detach(ViewTreeObserver viewTreeObserver) {}
    default void onWindowFocusChanged(boolean hasFocus) {}
    default void setOnBackInvokedCallbackIfUnFocused(Handler handler, Runnable onBackInvokedCallback) {}
    default void setViewRoot(ViewRootImpl viewRoot) {}
}
