package com.miui.gallery.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The check box of the photo page's choice-mode top bar: it can refuse taps (an item that may not be checked) while
 * still showing its state. Written from its callers (PhotoPageChoiceModeTopBar).
 */
public class PhotoPageChoiceCheckBox extends AppCompatCheckBox {
    private boolean mAllowClick = true;

    public PhotoPageChoiceCheckBox(Context context) {
        super(context);
    }

    public PhotoPageChoiceCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether a tap toggles the box. */
    public void allowClick(boolean allowClick) {
        mAllowClick = allowClick;
    }

    @Override
    public boolean performClick() {
        return mAllowClick && super.performClick();
    }
}
