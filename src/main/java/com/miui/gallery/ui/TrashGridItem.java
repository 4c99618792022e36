package com.miui.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A cell of the trash bin's grid: a grid thumbnail with its check box. The trash screen names its class as the
 * item type whose touch animation the list handles. Written from its callers.
 */
public class TrashGridItem extends MicroThumbGridItem {
    public TrashGridItem(Context context) {
        super(context);
    }

    public TrashGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
