/*
 * Handles a photo-page menu click only for video items: it tells the owner a video-multiple action
 * has started, using the menu title, then reports a click event. The single-argument onClick does
 * nothing, so only the two-argument form acts.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import android.view.MenuItem;

import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.view.menu.IMenuItem;

import java.util.Map;

public class Multiple extends BaseMenuItemDelegate {

    public static Multiple instance(IMenuItem menuItemManager) {
        return new Multiple(menuItemManager);
    }

    public Multiple(IMenuItem menuItemManager) {
        super(menuItemManager);
    }

    @Override
    public void onClick(BaseDataItem dataItem) {

    }

    @Override
    public void onClick(BaseDataItem dataItem, MenuItem menuItem) {
        if (dataItem != null && mOwner != null) {
            if (dataItem.isVideo()) {
                mOwner.onMenuActionStart(R.id.action_video_multiple, String.valueOf(menuItem.getTitle()));
                // The photo-page tracking map gets the menu title added as element_name before the
                // click is reported.
                Map<String, Object> params = TrackReportUtil.getPhotoPageParams(dataItem, "403.11.5.1.46050");
                params.put("element_name", String.valueOf(menuItem.getTitle()));
                TrackController.trackClick(params);
            }
        }
    }
}
