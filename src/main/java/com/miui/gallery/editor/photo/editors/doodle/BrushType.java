/*
 * Lists the doodle brush choices, each pairing a label string, an icon and a pen size, and builds
 * the menu item view that shows one choice.
 */
package com.miui.gallery.editor.photo.editors.doodle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;

public enum BrushType {
    PENCIL(R.string.doodle_small_size, R.drawable.doodle_pencil, 10),
    PEN(R.string.doodle_middle_size, R.drawable.doodle_pen, 20),
    MARK(R.string.doodle_big_size, R.drawable.doodle_mark, 30),
    BRUSH(R.string.doodle_super_big_size, R.drawable.doodle_brush, 40),
    MOSAIC(R.string.doodle_mosaic, R.drawable.doodle_mosaic, 30);

    public final int mNameRes;
    public final int mIconRes;
    public final int mPenSize;

    BrushType(int nameRes, int iconRes, int penSize) {
        mNameRes = nameRes;
        mIconRes = iconRes;
        mPenSize = penSize;
    }

    /**
     * Inflates with no parent, so the caller must attach the returned view. The icon is placed
     * above the label text.
     */
    public static View inflate(Context context, BrushType type) {
        View root = LayoutInflater.from(context).inflate(R.layout.menu_label_item, null, false);
        TextView label = (TextView) root.findViewById(R.id.label);
        label.setText(type.mNameRes);
        label.setCompoundDrawablesWithIntrinsicBounds(0, type.mIconRes, 0, 0);
        return root;
    }
}
