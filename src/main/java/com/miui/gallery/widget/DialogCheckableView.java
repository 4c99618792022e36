/*
 * A row view that pairs a checkbox with a description text, looking up both children after
 * inflation.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.gallery.R;

public class DialogCheckableView extends RelativeLayout {
    public DialogCheckableView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public DialogCheckableView(Context context, AttributeSet attr, int defStyle) {
        this(context, attr, defStyle, 0);
    }

    public DialogCheckableView(Context context, AttributeSet attr, int defStyle, int defStyleRes) {
        super(context, attr, defStyle, defStyleRes);
    }

    public CheckBox mCheckBox;
    public TextView mDesc;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up only here, so calling setDesc, setChecked or isChecked before
        // inflation finishes hits null fields and throws.
        mCheckBox = findViewById(R.id.check_box);
        // The checkbox ignores its own taps, so its state changes only through setChecked.
        mCheckBox.setClickable(false);
        mDesc = findViewById(R.id.check_box_desc);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setDesc(int desc) {
        mDesc.setText(desc);
    }

    public void setChecked(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }
}
