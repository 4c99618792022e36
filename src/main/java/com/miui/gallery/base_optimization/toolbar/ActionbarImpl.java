/*
 * Adapts a miuix ActionBar to IToolbar by forwarding title resource ids to it, and the wrapped bar
 * must be non-null.
 */
package com.miui.gallery.base_optimization.toolbar;

import miuix.appcompat.app.ActionBar;

public class ActionbarImpl implements IToolbar<ActionBar> {

    public ActionBar mActionbar;

    public ActionbarImpl(ActionBar actionBar) {
        mActionbar = actionBar;
    }

    @Override
    public void setTitle(int title) {
        mActionbar.setTitle(title);
    }
}
