package android.view;

import android.os.IBinder;

/**
 * Stand-in for the host framework's stub MediaViewStateChangeHandlerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface MediaViewStateChangeHandlerStub {
    static MediaViewStateChangeHandlerStub getInstance() { return com.miui.base.MiuiStubRegistry.get(MediaViewStateChangeHandlerStub.class); }
    default void attachLayoutChangeListener(View view) {}
    default void handleMediaViewLayoutChanged(View mediaView, int left, int top, int right, int bottom) {}
    default boolean isEnabled() { return false; }
    default void onAttachedToWindow(View view) {}
    default void onDetachedFromWindow(View view) {}
    default void onSizeChanged(View subContainerView, int w, int h, int oldw, int oldh) {}
    default void updateRequestedVisibleTypes(IBinder windowToken, int requestedVisibleTypes) {}
}
