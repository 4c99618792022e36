package miuix.internal.util;

import android.content.res.TypedArray;
import android.view.View;

/**
 * Stand-in for the vendor UI SDK's touch feedback helper: a pressed view shows the theme's item background.
 */
public class AnimHelper {

    private AnimHelper() {
    }

    public static void addPressAnimWithBg(View view) {
        if (view == null || view.getBackground() != null) {
            return;
        }
        TypedArray a = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        try {
            view.setBackground(a.getDrawable(0));
        } finally {
            a.recycle();
        }
    }
}
