package miuix.appcompat.app.strategy;

import miuix.appcompat.app.ActionBar;

/**
 * Stand-in for the UI SDK's common action bar strategy: the config that a bar gets for its window. The common
 * one keeps what the bar has (its resizable flag and expand state); subclasses choose otherwise.
 */
public class CommonActionBarStrategy {
    public ActionBarConfig config(ActionBar actionBar, ActionBarSpec actionBarSpec) {
        return new ActionBarConfig(actionBar.isResizable(), actionBar.getExpandState());
    }
}
