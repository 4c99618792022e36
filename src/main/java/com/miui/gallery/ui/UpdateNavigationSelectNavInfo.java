package com.miui.gallery.ui;

import android.os.Bundle;

import miuix.appcompat.app.Fragment;
import miuix.navigator.Navigator;
import miuix.navigator.navigatorinfo.AbstractFragmentNavInfo;

/**
 * Moves the navigation's selection to a home page (its id is the page index plus 1000) when the pager moved
 * there itself: the content fragment stays as it is.
 */
public class UpdateNavigationSelectNavInfo extends AbstractFragmentNavInfo {
    public UpdateNavigationSelectNavInfo(int navigationId, Class<? extends Fragment> fragment, Bundle args) {
        super(navigationId, fragment, args);
    }

    @Override
    public boolean onNavigate(Navigator navigator) {
        navigator.selectTab(getArgs().getInt("page", getNavigationId() - 1000));
        return true;
    }
}
