/*
 * A rounded ConstraintLayout that only passes its attributes to the parent class.
 */
package com.miui.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DetailTodayOfYearLayout extends RoundedConstraintLayout {
    public DetailTodayOfYearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
