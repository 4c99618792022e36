/*
 * Photo page strategy that shows and hides the shared menu bar through ApplicationHelper's
 * provider. It sets one page view to VISIBLE or GONE in step with the bar, and onUpdateBars only
 * makes it visible again. The menu is prepared only while the page reports its bars are showing.
 * initBar and onShowOrHideDetail do nothing here.
 */
package com.miui.gallery.util.deviceprovider;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.app.PhotoPage;

public class PhonePhotoPageStrategy extends PhoneActivityStateStrategy implements PhotoPage.PhotoPageStrategy {

    PhonePhotoPageStrategy(PhotoPage photoPage) {
        super(photoPage);
    }

    @Override
    public void initBar() {

    }

    @Override
    public void onShowBars() {
        ApplicationHelper.getMenuBarProvider().showBar(mActivityState.getGalleryActivity());
        // Runs after the bar call, so the page view follows the bar's state.
        mActivityState.findViewInPage(2131558531).setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideBars() {
        ApplicationHelper.getMenuBarProvider().hideBar(mActivityState.getGalleryActivity());
        mActivityState.findViewInPage(2131558531).setVisibility(View.GONE);
    }

    @Override
    public void onShowOrHideDetail(boolean show) {
    }

    @Override
    public void onUpdateBars() {
        mActivityState.findViewInPage(2131558531).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onPrepareMenuBar(Menu menu) {
        // Returning false while the bars are hidden keeps the menu from being prepared.
        return ((PhotoPage) mActivityState).isShowingBars();
    }

    @Override
    public void refreshIndexIndicator(String newText) {
        ((TextView) mActivityState.findViewInPage(R.id.action_bar_title_count_text)).setText(newText);
    }

    @Override
    public boolean isHideBarsWhenDetailsWindowShow() {
        // The bars are hidden whenever the details window is shown.
        return true;
    }
}
