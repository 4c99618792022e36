package android.graphics;


/**
 * Stand-in for the host framework's stub CanvasStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface CanvasStub {

    interface MutableCanvasStub {
        default miui.thirdappadaptation.autoui.IAutoUICanvas getAutoUICanvas() { return null; }
        default void init(Canvas canvas) {}
    }
}
