package android.view.animation;

/**
 * Stand-in for the host framework's stub AnimationUtilsStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface AnimationUtilsStub {
    static AnimationUtilsStub getInstance() { return com.miui.base.MiuiStubRegistry.get(AnimationUtilsStub.class); }
}
