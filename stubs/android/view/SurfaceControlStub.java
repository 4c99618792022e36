package android.view;

import android.os.RemoteException;

/**
 * Stand-in for the host framework's stub SurfaceControlStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class SurfaceControlStub {
    public static SurfaceControlStub getInstance() { return com.miui.base.MiuiStubRegistry.get(SurfaceControlStub.class); }
    public void applyGenialRenovation() {}
    public void ensureDumpFinished() {}
    public String increaseLeakLevel(boolean isAboveThreshold) { return null; }
    public void killSystemUIAndHome() throws RemoteException {}
    public boolean needRoundCornerLog(String scName) { return false; }
    public void reportOORException(boolean isAboveThreshold) {}
    public void startAsyncDumpIfNeed(boolean applyRenovation) {}
}
