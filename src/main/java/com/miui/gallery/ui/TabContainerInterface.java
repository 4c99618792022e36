/*
 * Declares what a tab container must offer its host: adding, selecting and clearing ActionBar
 * tabs, creating tabs bound to a listener, and adjusting visibility, interactivity, backgrounds,
 * layout and tab position, plus reporting its height.
 */
package com.miui.gallery.ui;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public interface TabContainerInterface {
    public void addTab(ActionBar.Tab tab, boolean setSelected);

    public void selectTabAt(int position);

    public ActionBar.Tab newTab(ActionBar.TabListener mTabListener);

    public void setVisibility(int visibility);

    public void requestLayout();

    public void setInteractive(boolean interactive);

    public boolean removeAllTabs();

    public void setTabLayoutBackground(Drawable tabBackground);

    public void setTabBackground(int backgroundId);

    public void updateTabPosition();

    public int getTabContainerHeight();
}
