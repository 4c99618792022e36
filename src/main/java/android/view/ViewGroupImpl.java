/*
 * Forwards view-group touch and clip hooks to the auto-UI component only while it reports enabled;
 * otherwise touches are ignored and the clip edge passes through unchanged.
 */
package android.view;

import miui.thirdappadaptation.autoui.MIUIAutoUIManagerStub;

public class ViewGroupImpl implements ViewGroupStub {

    public ViewGroupImpl() {
    }

    public void preDispatchTouch(ViewGroup viewGroup, View child, MotionEvent ev) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().preDispatchTouch(viewGroup, child, ev);
        }
    }

    public int getClipRight(int right) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            return MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().getClipRight(right);
        }
        return right;
    }
}
