/*
 * A SwitchCompat whose perform-checked listener runs after each performClick, once the base click
 * has toggled it, so it hears the new state.
 */
package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Stand-in for the UI SDK's sliding switch (miuix.slidingwidget.widget.SlidingButton): a checkable switch, here
 * AndroidX's SwitchCompat. A perform-checked listener hears only the user's taps (performClick), not setChecked.
 */
public class SlidingButton extends SwitchCompat {
    public SlidingButton(Context context) {
        super(context);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnPerformCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    private OnPerformCheckedChangeListener mOnPerformCheckedChangeListener;

    public void setOnPerformCheckedChangeListener(OnPerformCheckedChangeListener listener) {
        mOnPerformCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mOnPerformCheckedChangeListener != null) {
            mOnPerformCheckedChangeListener.onCheckedChanged(this, isChecked());
        }
        return handled;
    }
}
