package android.app.servertransaction;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.DisplayInfo;

/**
 * Stand-in for the host framework's stub BoundsCompatStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class BoundsCompatStub {
    public static BoundsCompatStub get() { return com.miui.base.MiuiStubRegistry.get(BoundsCompatStub.class); }
    public void adaptDisplayInfo(DisplayInfo displayInfo, Configuration config, String packageName) {}
    public void adaptDisplayInfo(DisplayInfo displayInfo, Rect frame, Rect appFrame, String packageName) {}
    public void adaptDisplayInfo(DisplayInfo displayInfo, Rect frame, String packageName) {}
    public Rect computeCompatBounds(float aspectRatio, Configuration parentConfiguration, int requestOrientation, int gravity, float displayScale, String packageName) { return null; }
    public Rect computeCompatBounds(float aspectRatio, Point displaySize, int gravity, int parentOrientation, int requestOrientation, float displayScale, String packageName) { return null; }
    public boolean isBoundsCompatEnabled(int state) { return false; }
    public boolean isFixedAspectRatioModeEnabled(int state) { return false; }
    public boolean needsCompatBounds(int state) { return false; }
}
