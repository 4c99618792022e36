/*
 * Picks an IToolbar adapter based on the bar passed to onCreate and forwards title changes to it,
 * so onCreate must run before setTitle.
 */
package com.miui.gallery.base_optimization.toolbar;

import android.widget.Toolbar;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

public class ToolbarDelegate<T> implements IToolbar<T> {
    public IToolbar mToolbar;
    public WeakReference<AppCompatActivity> mActivity;

    /**
     * A platform Toolbar is wrapped and also installed as the activity's action bar. Anything else
     * is cast to the miuix ActionBar, and other types throw ClassCastException.
     */
    public void onCreate(AppCompatActivity activity, T baseBar) {
        mActivity = new WeakReference<>(activity);
        if (baseBar instanceof Toolbar) {
            mToolbar = new ToolBarImpl((Toolbar) baseBar);
            activity.setActionBar((Toolbar) baseBar);
        } else {
            mToolbar = new ActionbarImpl((ActionBar) baseBar);
        }
    }

    @Override
    public void setTitle(int title) {
        mToolbar.setTitle(title);
    }
}
