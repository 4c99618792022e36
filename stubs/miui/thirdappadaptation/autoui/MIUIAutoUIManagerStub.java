package miui.thirdappadaptation.autoui;

import android.graphics.Canvas;

import com.miui.base.MiuiStubRegistry;

/**
 * Stand-in for the host framework's stub MIUIAutoUIManagerStub (the vendor framework's auto-UI adaptation of
 * third-party apps, which can't be had): only the members that the impls in this project call.
 * getInstance() hands out the impl registered with the registry, else the defaults below, which are what the
 * host does with no auto-UI impl: auto UI and the web view optimization are off.
 */
public interface MIUIAutoUIManagerStub {
    static MIUIAutoUIManagerStub getInstance() {
        MIUIAutoUIManagerStub impl = MiuiStubRegistry.get(MIUIAutoUIManagerStub.class);
        return impl != null ? impl : Default.INSTANCE;
    }

    default boolean isAutoUIEnable() { return false; }
    default boolean isOptimizeWebViewEnable() { return false; }
    default IMIUIAutoUI getMIUIAutoUI() { return null; }
    default IAutoUICanvas obtainAutoUICanvas(Canvas canvas) { return null; }
    default IAutoUIPath obtainAutoUIPath() { return null; }

    /** The host's behaviour with no registered impl. */
    final class Default implements MIUIAutoUIManagerStub {
        static final MIUIAutoUIManagerStub INSTANCE = new Default();

        private Default() {
        }
    }
}
