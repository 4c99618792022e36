/*
 * Shows a page for picking items: it inflates the layout, hands the tab container to its view
 * controller and sizes the slot views for the current orientation. createViewController supplies
 * the PickerPageViewController that onCreate later casts to TabViewController, so the two must
 * stay in step.
 */
package com.miui.gallery.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.miui.gallery.util.GalleryUtils;

import miui.v5.widget.TabContainerLayout;

public class PickerPage extends PageBase {
    protected ViewController createViewController() {
        return new PickerPageViewController(this);
    }

    public void onCreate(Bundle data, Bundle storedState) {
        super.onCreate(data, storedState);
        inflatePageView(2131558545, 2130968633);
        updatePrivacyModeVisibility();
        TabContainerLayout tabContainerLayout = (TabContainerLayout) findViewInPage(2131558547);
        ((TabViewController) this.mViewController).initTabContainer(tabContainerLayout);
        reloadLayoutContent(this.mActivity.getResources().getConfiguration());
    }

    protected void refreshLayoutRelevantData() {
        // The controller is resumed only while this page is on top of the state stack; a covered
        // page just refreshes its data.
        if (this.mActivity.getStateManager().getTopState() == this) {
            this.mViewController.onResume();
        }
        super.refreshLayoutRelevantData();
    }

    protected void reloadLayoutContent(Configuration config) {
        this.mViewController.updateSlotViewSpec(config.orientation);
    }

    private void updatePrivacyModeVisibility() {
        boolean isPrivacyMode = GalleryUtils.isPrivacyModeEnabled();
        View privacyView = findViewInPage(2131558457);
        View userView = findViewInPage(2131558504);
        // When privacy mode is off, neither view is touched, so both keep the visibility the
        // layout gave them.
        if (isPrivacyMode) {
            privacyView.setVisibility(View.VISIBLE);
            userView.setVisibility(View.GONE);
        }
    }
}
