package com.miui.gallery.ui;

/**
 * The base of the photo page's fragment that holds its top and bottom bars. Written from its caller
 * ({@link com.miui.gallery.activity.PhotoPageActivity}, which keeps the navigation bar translucent
 * unless the menu sits at the top). The bars themselves are part of the full photo page, a later part
 * of this build: with no bars here, the menu is never at the top.
 */
public class BasePhotoPageBarsDelegateFragment extends BaseFragment {
    public boolean isTopMenu() {
        return false;
    }
}
