/*
 * A floating action button that gives haptic feedback on each click and takes its click listener
 * from an IFloatingButtonHandler.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.gallery.util.LinearMotorHelper;

import miuix.miuixbasewidget.widget.FloatingActionButton;

public class FloatingButton extends FloatingActionButton {
    public IFloatingButtonHandler mFloatingButtonHandler;

    public FloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionHandler(IFloatingButtonHandler floatingButtonHandler) {
        mFloatingButtonHandler = floatingButtonHandler;
        // A null handler is stored, but the earlier click listener stays installed.
        if (floatingButtonHandler != null) {
            setOnClickListener(mFloatingButtonHandler.getHandleClickListener());
        }
    }

    @Override
    public boolean performClick() {
        // Haptic feedback runs before the click is dispatched, for taps and programmatic
        // performClick calls alike.
        LinearMotorHelper.performHapticFeedback(this, LinearMotorHelper.HAPTIC_TAP_NORMAL, LinearMotorHelper.HAPTIC_BUTTON_MIDDLE);
        return super.performClick();
    }

    public View getView() {
        return this;
    }
}
