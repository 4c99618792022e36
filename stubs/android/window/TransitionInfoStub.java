package android.window;

import android.os.Bundle;
import android.os.Parcel;
import android.view.WindowManager;

/**
 * Stand-in for the host framework's stub TransitionInfoStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class TransitionInfoStub {
    public void adjustWallpaperModeIfNeeded(TransitionInfo info) {}
    public void appendToString(StringBuilder sb) {}
    public Bundle getDataForScale() { return null; }
    public int getExpectHandlerType() { return 0; }
    public int getInAppInterruptedSyncId() { return 0; }
    public WindowManager.LayoutParams getLayoutParams() { return null; }
    public int getMiuiFlags() { return 0; }
    public int getNavigationBarColor() { return 0; }
    public boolean getRelateSwapAnimation() { return false; }
    public boolean isControllerAMonkey() { return false; }
    public boolean isDisableAnim() { return false; }
    public boolean isDisplayFolded() { return false; }
    public boolean isHomeOpen() { return false; }
    public boolean isInNoAnimationDisplay() { return false; }
    public boolean isOnlyActivityRecord() { return false; }
    public void localRemoteCopy(TransitionInfo out) {}
    public void readFromParcel(Parcel in) {}
    public void setControllerAMonkey(boolean controllerAMonkey) {}
    public void setDataForScale(Bundle data) {}
    public void setDisableAnim(boolean value) {}
    public void setDisplayFolded(boolean isDisplayFolded) {}
    public void setExpectHandlerType(int expectHandlerType) {}
    public void setHomeOpen(boolean homeOpen) {}
    public void setInAppInterruptedSyncId(int syncId) {}
    public void setInNoAnimationDisplay(boolean inNoAnimationDisplay) {}
    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {}
    public void setMiuiFlags(int flags) {}
    public void setNavigationBarColor(int navigationBarColor) {}
    public void setOnlyActivityRecord(boolean onlyActivityRecord) {}
    public void setRelateSwapAnimation(boolean relateSwapAnimation) {}
    public void writeToParcel(Parcel dest, int flags) {}

    interface MiuiChange {
    }
}
