package android.view;

/**
 * Stand-in for the host framework's stub MimotionManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface MimotionManagerStub {
    static MimotionManagerStub getInstance() { return com.miui.base.MiuiStubRegistry.get(MimotionManagerStub.class); }
    default long getExpectedFrameTime() { return 0; }
    default boolean isEnabled() { return false; }
    default boolean isSupportMiMotion() { return false; }
    default void setCloudEnable(boolean enabled) {}
    default void setEnable(boolean enable) {}
    default boolean setPreferredRefreshRate(Object object, int preferredRefreshRate) { return false; }
    default void syncRefreshRate() {}
    default void updateFrameData(long currentFrameTimeNanos, long frameInterval) {}
}
