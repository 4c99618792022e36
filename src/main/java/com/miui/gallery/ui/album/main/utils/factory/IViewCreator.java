/*
 * Callback that builds a View from a tag name, parent, context and attributes.
 */
package com.miui.gallery.ui.album.main.utils.factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface IViewCreator {
    View onCreateView(View parent, String name, Context context, AttributeSet attrs);
}
