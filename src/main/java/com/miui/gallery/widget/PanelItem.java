package com.miui.gallery.widget;

/**
 * A panel item that can be switched on and off as a whole (the home banners).
 */
public interface PanelItem extends PanelBar.PanelItem {
    void setEnable(boolean enable);
}
