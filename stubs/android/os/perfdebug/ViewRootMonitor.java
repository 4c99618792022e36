package android.os.perfdebug;

import android.view.Surface;
import android.view.ViewRootImpl;

/**
 * Stand-in for the host framework's stub ViewRootMonitor (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class ViewRootMonitor {
    public void onAppVisibilityChanged(boolean visible) {}
    public void onSurfaceCreate() {}
    public void onSurfaceDestroy(Surface surface) {}
    public void onWindowStoped(ViewRootImpl viewRootImpl, boolean sChange) {}
    public void setDrawMode(int drawMode) {}
}
