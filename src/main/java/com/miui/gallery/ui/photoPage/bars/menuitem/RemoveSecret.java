/*
 * Removes the shown item from secret storage by calling removeFromSecret on the current data set
 * at the current position, then records the click for analytics. The callback passed for the
 * result is empty, so the outcome is not reported here.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.BaseDataSet;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;

public class RemoveSecret extends AbstractMenuItemDelegate {

    public static RemoveSecret instance(IMenuItem item) {
        return new RemoveSecret(item);
    }

    public RemoveSecret(IMenuItem item) {
        super(item);
    }

    @Override
    public void onClick(BaseDataItem current) {
        // Until the delegate's function is initialised, a click only logs a warning and returns,
        // so neither removal nor tracking happens.
        if (!isFunctionInit) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }

        // The data set and position come from the provider's field data, not from the current
        // argument; current is used only for tracking.
        BaseDataSet dataSet = mDataProvider.getFieldData().mCurrent.getDataSet();
        // With no data set, removal is skipped but the click is still tracked below.
        if (dataSet != null) {
            dataSet.removeFromSecret(mContext, mDataProvider.getFieldData().mCurrent.getPosition(), result -> {
            });
        }

        TrackController.trackClick(TrackReportUtil.getPhotoPageParams(current, "403.11.5.1.46040"));
    }
}
