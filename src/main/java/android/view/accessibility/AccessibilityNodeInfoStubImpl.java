/*
 * Holds a small integer creator tag for an accessibility node and carries it as a single int in a
 * Parcel. shouldWriteToParcel is true only when the tag is 2.
 */
package android.view.accessibility;

import android.os.Parcel;

public class AccessibilityNodeInfoStubImpl extends AccessibilityNodeInfoStub {

    private int mCreator = 1;

    public  AccessibilityNodeInfoStubImpl() {
    }

    public void setCreator(int creator) {
        // Values outside 0..2 are silently ignored, so setCreator(5) keeps the previous value,
        // which starts at 1.
        if (creator < 3 && creator >= 0) {
            this.mCreator = creator;
        }
    }

    public int getCreator() {
        return mCreator;
    }

    public boolean shouldWriteToParcel() {
        return mCreator == 2;
    }

    public void initFromParcel(Parcel parcel) {
        mCreator = parcel.readInt();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mCreator);
    }
}
