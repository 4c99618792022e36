package android.view.accessibility;

import android.os.Parcel;

/**
 * Stand-in for the host framework's stub AccessibilityNodeInfoStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class AccessibilityNodeInfoStub {
    public int getCreator() { return 0; }
    public void initFromParcel(Parcel parcel) {}
    public void setCreator(int creator) {}
    public boolean shouldWriteToParcel() { return false; }
    public void writeToParcel(Parcel parcel, int flags) {}
}
