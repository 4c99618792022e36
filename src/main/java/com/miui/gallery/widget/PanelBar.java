package com.miui.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bar above the home grid that stacks its panel items (the sync status bar, the discovery message bar, the
 * banners), each a view with a priority.
 */
public class PanelBar extends LinearLayout {

    public interface PanelItem {
        View getView();

        int getPriority();
    }

    public PanelBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PanelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
