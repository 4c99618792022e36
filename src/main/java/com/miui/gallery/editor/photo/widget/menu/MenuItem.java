/*
 * Supplies the view that LinearMenu adds as one equal-width item.
 */
package com.miui.gallery.editor.photo.widget.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MenuItem {
    View onInflate(Context context, ViewGroup container);
}
