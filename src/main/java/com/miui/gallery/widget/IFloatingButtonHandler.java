package com.miui.gallery.widget;

import android.view.View;

/** What a page does when its floating button is tapped. */
public interface IFloatingButtonHandler {
    View.OnClickListener getHandleClickListener();
}
