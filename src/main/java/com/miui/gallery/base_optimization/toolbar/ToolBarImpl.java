/*
 * Adapts the platform Toolbar to IToolbar by forwarding title resource ids, and the wrapped
 * toolbar must be non-null before setTitle is called.
 */
package com.miui.gallery.base_optimization.toolbar;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Toolbar;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ToolBarImpl implements IToolbar<Toolbar> {
    public Toolbar mToolbar;

    public ToolBarImpl(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    @Override
    public void setTitle(int title) {
        mToolbar.setTitle(title);
    }
}
