/*
 * A tab controller that registers exactly one tab, the cloud album-set controller, at index 0.
 * setTitleBar writes the shared title-bar text and then lets the active controller adjust it.
 * Title style, UI refresh and page in/out events are broadcast to every registered controller.
 */
package com.miui.gallery.cloud;

import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.app.TabViewController;
import com.miui.gallery.app.ViewController;

import java.util.ArrayList;

public class CloudPageViewController extends TabViewController {
    public CloudPageViewController(PageProvider page) {
        super(page);
        // Only one ViewControllerInfo is registered, so each loop below reaches just the album-set
        // controller.
        ArrayList<ViewControllerInfo> allViewControllers = new ArrayList<ViewControllerInfo>();
        CloudAlbumSetViewController viewController = new CloudAlbumSetViewController(page);
        allViewControllers.add(new ViewControllerInfo(viewController, 0,
                R.id.menu_item_local_view, R.string.tab_cloud_ablum));
        initViewControllerInfo(allViewControllers, 0);
    }

    @Override
    public void setTitleBar() {
        // The activity may have no title bar. Either way the active controller still gets
        // setTitleBar, and when a bar exists the shared text is set first so the child can
        // override it.
        if (mPageProvider.providerGetActivity().getTitleBar() != null) {
            mPageProvider.providerGetActivity().getTitleBar()
                    .setPrimaryText(R.string.app_name);
            mPageProvider.providerGetActivity().getTitleBar().setSecondaryTextVisibility(View.GONE);
            mPageProvider.providerGetActivity().getTitleBar().setHomeIconVisibility(View.VISIBLE);
            if (getActiveViewController() != null)
                getActiveViewController().setTitleBar();
        } else {
            if (getActiveViewController() != null)
                getActiveViewController().setTitleBar();
        }
    }
    @Override
    public void setTitleBarStyle(boolean isLand) {
        // Goes to every registered controller, not just the active one.
        for (ViewControllerInfo ViewControllerInfo : mAllViewControllers) {
            ViewController viewController = ViewControllerInfo.mViewController;
            viewController.setTitleBarStyle(isLand);
        }
    }
    @Override
    public void updateUI() {
        for (ViewControllerInfo ViewControllerInfo : mAllViewControllers) {
            ViewController viewController = ViewControllerInfo.mViewController;
            viewController.updateUI();
        }
    }
    @Override
    public void onPageOut() {
        for (ViewControllerInfo ViewControllerInfo : mAllViewControllers) {
            ViewController viewController = ViewControllerInfo.mViewController;
            viewController.onPageOut();
        }
    }
    @Override
    public void onPageIn() {
        for (ViewControllerInfo ViewControllerInfo : mAllViewControllers) {
            ViewController viewController = ViewControllerInfo.mViewController;
            viewController.onPageIn();
        }
    }
}
