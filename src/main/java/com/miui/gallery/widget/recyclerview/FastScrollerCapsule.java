package com.miui.gallery.widget.recyclerview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.miui.gallery.adapter.itemmodel.FastScrollerStringCapsuleModel;

/**
 * The label beside the fast scroller's thumb while it is dragged: what lies at the position the drag reached
 * (its content comes from the adapter's {@link FastScrollerCapsuleCalculator#getCapsuleContent}).
 */
public class FastScrollerCapsule extends TextView {
    public FastScrollerCapsule(Context context) {
        super(context);
        int horizontal = dp(16);
        int vertical = dp(8);
        setPadding(horizontal, vertical, horizontal, vertical);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(0xFFFFFFFF);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE0303030);
        background.setCornerRadius(dp(20));
        setBackground(background);
        setSingleLine(true);
    }

    /**
     * Shows the content of a position; content of a kind the capsule cannot show keeps the text it has.
     */
    public void setContent(FastScrollerCapsuleContentProvider<?> content) {
        if (content instanceof FastScrollerStringCapsuleModel) {
            setText(((FastScrollerStringCapsuleModel) content).getContent());
        }
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
