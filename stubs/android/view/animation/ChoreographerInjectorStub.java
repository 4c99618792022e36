package android.view.animation;

import android.view.ViewRootImpl;

/**
 * Stand-in for the host framework's stub ChoreographerInjectorStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ChoreographerInjectorStub {
    default boolean hasAvailableBuffers(int bfNum) { return false; }
    default boolean hasDynamicBufferInfo() { return false; }
    default void onSurfaceCountChanged(boolean addOrRemove) {}
    default void resetSurfaceCount() {}
    default void setFlingStart(int numBuffers) {}
    default void updateViewRootImpl(ViewRootImpl viewRootImpl) {}
}
