package com.miui.gallery.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A menu row with a switch. Only its click listener is named by the code here.
 */
public class SwitchMenuView extends LinearLayout {

    /** Told when the row's switch is tapped, with its new state. */
    public interface onSwitchClickListener {
        void onSwitchClick(boolean checked);
    }

    public SwitchMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
