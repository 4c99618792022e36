package android.view;

/**
 * Stand-in for the host framework's stub DynamicBufferInfoStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface DynamicBufferInfoStub {
    default void addFrameDroppedCallbackIfNeeded() {}
    default void adjustMaxDequeuedBufferCountIfNeeded(int dropFrameCount) {}
    default void analyzeMotionInfo(InputEvent event) {}
    default void destroy() {}
    default void finishInputEvent(InputEvent event) {}
    default boolean hasAvailableBuffers(int bfNum) { return false; }
    default void reset() {}
    default void setFlingStart(int numBuffers) {}
    default void setIsPageScroll(boolean isPageScroll) {}
}
