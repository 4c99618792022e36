package miui.thirdappadaptation.hovermode;

import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.miui.base.MiuiStubRegistry;

/**
 * Stand-in for the host framework's hover-mode stub (vendor framework, which can't be had). getInstance hands
 * out the registered impl; with none registered (none is in this project) the stub itself answers: it
 * intercepts nothing.
 */
public class MiuiHoverModeStub {
    private static final MiuiHoverModeStub NONE = new MiuiHoverModeStub();

    public static MiuiHoverModeStub getInstance() {
        MiuiHoverModeStub impl = MiuiStubRegistry.get(MiuiHoverModeStub.class);
        return impl != null ? impl : NONE;
    }

    public boolean shouldInterceptDispatchSensorEvent(int type, SensorEvent event, SensorEventListener listener) {
        return false;
    }
}
