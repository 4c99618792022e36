package com.miui.gallery.base_optimization.toolbar;

/** A title bar of type {@code T} (platform Toolbar or action bar) that the delegate can title. */
public interface IToolbar<T> {
    void setTitle(int title);
}
