/*
 * The contract navigation section views use to hold a NavigationSectionAdapter. Resource refresh
 * does nothing unless a view overrides it.
 */
package com.miui.gallery.search.navigationpage;

public interface NavigationSectionContentView {
    void setContentAdapter (NavigationSectionAdapter adapter);
    NavigationSectionAdapter getContentAdapter ();

    default void refreshResource() {};
}
