package android.view;

/**
 * Stand-in for the host framework's stub ViewGroupStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ViewGroupStub {
    default int getClipRight(int right) { return 0; }
    default void preDispatchTouch(ViewGroup viewGroup, View child, MotionEvent ev) {}
}
