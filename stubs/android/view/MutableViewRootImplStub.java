package android.view;

/**
 * Stand-in for the host framework's stub MutableViewRootImplStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface MutableViewRootImplStub {
    default void beforeDispatchMotionEvent(MotionEvent event) {}
    default void init(ViewRootImpl viewRootImpl, ViewRootImpl.ViewRootHandler viewRootHandler) {}
    default boolean needUpdateMagicPointer() { return false; }
    default void onPointerEvent(MotionEvent event) {}
    default void onPreDraw(View mView) {}
    default void onSetView() {}
    default void onSurfaceViewAttached(SurfaceView surfaceView, SurfaceControl surfaceControl) {}
    default void onSurfaceViewDetached(SurfaceView surfaceView, SurfaceControl surfaceControl) {}
    default boolean shouldConsumeNavigationBar(View mView) { return false; }
    default void syncSurfaceView() {}
    default void unsyncSurfaceView() {}
}
