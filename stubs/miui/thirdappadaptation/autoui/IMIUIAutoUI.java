package miui.thirdappadaptation.autoui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the vendor framework's auto-UI engine interface (vendor framework, which can't be had) that
 * MIUIAutoUIManagerStub.getMIUIAutoUI() hands out: the members that the impls in this project call.
 */
public interface IMIUIAutoUI {
    void preDispatchTouch(ViewGroup viewGroup, View child, MotionEvent ev);

    int getClipRight(int right);
}
