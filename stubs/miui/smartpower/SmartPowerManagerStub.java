package miui.smartpower;

/**
 * Stand-in for the host framework's stub SmartPowerManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface SmartPowerManagerStub {
    static SmartPowerManagerStub getInstance() { return com.miui.base.MiuiStubRegistry.get(SmartPowerManagerStub.class); }
    default boolean getTimeout() { return false; }
    default boolean isMiFlingEnable() { return false; }
    default void onFlingEnd() {}
    default void onTransitionAnimateEnd(int animateType) {}
    default void onTransitionAnimateStart(int animateType) {}
    default void setTimeout(boolean b) {}
    default void updateFlingStatus(boolean isFling) {}
}
