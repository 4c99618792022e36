package android.view;

import android.app.IApplicationThread;
import java.util.Set;

/**
 * Stand-in for the host framework's stub SurfaceControlRegistryStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class SurfaceControlRegistryStub {
    public void onInitializeCallStackDebugging() {}
    public void printLog(String call, SurfaceControl.Transaction transaction, String msg, Throwable stack) {}
    public void refreshSurfaceControlConfig() {}
    public void setMonkeyRunning(Set<IApplicationThread> apps, boolean monkeyRunning) {}
}
