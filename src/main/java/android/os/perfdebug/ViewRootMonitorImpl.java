/*
 * Receives window and surface lifecycle events from a ViewRootImpl and forwards them to the
 * ChoreographerInjectorStub singleton. mHadValidSurface makes the surface reports edge-triggered,
 * so repeated creates or destroys do not report twice in a row. It also records the draw mode so
 * it can be shown as a short label.
 */
package android.os.perfdebug;

import android.view.Surface;
import android.view.ViewRootImpl;
import android.view.animation.ChoreographerInjectorStub;

public class ViewRootMonitorImpl extends ViewRootMonitor {

    private static final String TAG = "ViewRootMonitor";
    private static final boolean DEBUG = PerfDebugMonitorImpl.DEBUG;
    /**
     * Shares the slow-frame threshold: 300 ms normally, 50 ms when DEBUG is on.
     */
    private static final int THRESHOLD_SLOW_TRAVERSALS_MS = PerfDebugMonitorImpl.THRESHOLD_SLOW_DOFRAME_MS;

    public static final int DRAW_MODE_HARDWARE = 1;
    public static final int DRAW_MODE_SOFTWARE = 2;
    public static final int DRAW_MODE_SURFACE = 3;

    private int mDrawMode = DRAW_MODE_HARDWARE;

    /**
     * Records whether this root last reported a valid surface; it starts false, so the first
     * create is reported.
     */
    private boolean mHadValidSurface;

    public void setDrawMode(int drawMode) {
        this.mDrawMode = drawMode;
    }

    public void onAppVisibilityChanged(boolean visible){
        if(visible){
            ChoreographerInjectorStub.getInstance().resetSurfaceCount();
        }
    }
    /**
     * A destroy is reported only while the passed surface is still valid. Resetting the flag lets
     * the next onSurfaceCreate report again.
     */
    public void onSurfaceDestroy(Surface surface){
        if(surface.isValid()){
            mHadValidSurface = false;
            ChoreographerInjectorStub.getInstance().onSurfaceCountChanged(mHadValidSurface);
        }
    }
    /**
     * The guard makes a second create without a destroy in between a no-op.
     */
    public void onSurfaceCreate(){
        if(!mHadValidSurface){
            mHadValidSurface = true;
            ChoreographerInjectorStub.getInstance().onSurfaceCountChanged(mHadValidSurface);
        }
    }
    /**
     * The view root is handed on only when sChange is true.
     */
    public void onWindowStoped(ViewRootImpl viewRootImpl, boolean sChange){
        if(sChange){
            ChoreographerInjectorStub.getInstance().updateViewRootImpl(viewRootImpl);
        }
    }

    /**
     * Any mode value outside the three constants gives an empty string.
     */
    private String drawModeToString() {
        switch (mDrawMode) {
            case DRAW_MODE_HARDWARE:
                return "HWUI";
            case DRAW_MODE_SOFTWARE:
                return "SW";
            case DRAW_MODE_SURFACE:
                return "AS";
        }
        return "";
    }
}
