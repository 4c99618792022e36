package com.miui.gallery.card.ui.detail;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.miui.gallery.ui.BaseFragment;

import miuix.appcompat.app.Fragment;
import miuix.appcompat.internal.app.widget.ActionBarImpl;

/**
 * The base of the pages that the home navigator opens beside its own (the pinned page, stories, journeys, the
 * "more" page, that day in history): a page names the fragment that the navigator shows for it and can place
 * its views for the content insets, one way in landscape and another in portrait.
 */
public abstract class OtherNavigatorBaseFragment extends BaseFragment {

    /** The fragment that the navigator shows for this page (the page itself or its content). */
    public abstract Fragment getChildFragment();

    /** Whether the page's action bar blurs what scrolls under it; it is set when the view is made. */
    public boolean enableActionBarBlur() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActionBar() instanceof ActionBarImpl) {
            ((ActionBarImpl) getActionBar()).setBlur(enableActionBarBlur());
        }
    }

    @Override
    public void onContentInsetChanged(Rect contentInset) {
        super.onContentInsetChanged(contentInset);
        if (getContext() == null) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resetLandScapeView(contentInset);
        } else {
            resetVerticalScapeView(contentInset);
        }
    }

    /** Places the views for the insets in landscape; true when the page did. */
    public boolean resetLandScapeView(Rect contentInset) {
        return false;
    }

    /** Places the views for the insets in portrait; true when the page did. */
    public boolean resetVerticalScapeView(Rect contentInset) {
        return false;
    }

    /** The action bar's menu view was added (the page may look up its views now). */
    public void onOptionsMenuViewAdded(Menu menu, Menu menuView) {
    }
}
