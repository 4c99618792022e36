package com.miui.gallery.gallerywidget.common;

import com.miui.gallery.R;

/**
 * What the home screen shows of a custom photo widget before its pictures are chosen. The project holds one
 * placeholder picture for it (made for the 4x4 widget); every size shows that one, scaled to the widget.
 */
public class WidgetInstallManager {

    /** The placeholder picture of a custom widget of this size. */
    public static int getCustomWidgetPlaceView(IWidgetProviderConfig.WidgetSize widgetSize) {
        return R.drawable.widget_custom_preview_right_4x4;
    }
}
