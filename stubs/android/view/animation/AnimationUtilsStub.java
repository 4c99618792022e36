package android.view.animation;

/**
 * Stand-in for the host framework's stub AnimationUtilsStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface AnimationUtilsStub {
    static AnimationUtilsStub getInstance() { return com.miui.base.MiuiStubRegistry.get(AnimationUtilsStub.class); }

    /** The animation clock: the uptime, as the host's clock reads when no frame has locked it. */
    default long currentAnimationTimeNanos() { return android.os.SystemClock.uptimeNanos(); }
    /** Whether a frame has locked the animation clock; the host locks it only inside a choreographer frame. */
    default boolean getAnimationClockLocked() { return false; }
    /** The time of the last frame that locked the clock; with none locked, the clock itself. */
    default long lastAnimationTimeNanos() { return currentAnimationTimeNanos(); }
    /** Frames counted since the clock was locked; none outside a frame. */
    default int getFrame() { return 0; }
}
