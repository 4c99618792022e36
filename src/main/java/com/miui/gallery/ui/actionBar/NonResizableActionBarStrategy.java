package com.miui.gallery.ui.actionBar;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.strategy.ActionBarConfig;
import miuix.appcompat.app.strategy.ActionBarSpec;
import miuix.appcompat.app.strategy.CommonActionBarStrategy;

/**
 * The action bar strategy of pages whose bar stays collapsed in every window: the user cannot expand it.
 */
public class NonResizableActionBarStrategy extends CommonActionBarStrategy {
    @Override
    public ActionBarConfig config(ActionBar actionBar, ActionBarSpec actionBarSpec) {
        return new ActionBarConfig(false, ActionBar.STATE_COLLAPSE);
    }
}
