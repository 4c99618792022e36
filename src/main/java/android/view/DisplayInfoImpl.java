/*
 * Lets an automatic UI adaptation manager override the display width reported to the current
 * activity.
 */
package android.view;

import android.app.ActivityThread;

import miui.thirdappadaptation.autoui.MIUIAutoUIManagerStub;

public class DisplayInfoImpl implements DisplayInfoStub{

    /**
     * When automatic UI is disabled the width is returned unchanged; otherwise the manager
     * computes it from the width and the current activity name.
     */
    public int getDisplayInfoWidth(final int width) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            return MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().getDisplayInfoWidth(width, ActivityThread.currentActivityName());
        }
        return width;
    }
}
