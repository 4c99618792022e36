/*
 * Opens the watermark editor for the current photo-page item. onClick needs the fragment's root
 * view, the photo_pager view and the photo view, and it returns silently if any of them is
 * missing. It then records the click time, reports the click and hands these views to IntentUtil
 * along with the flag for starting while locked.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import android.view.View;
import android.widget.ImageView;

import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.view.menu.IMenuItem;

public class WaterMark extends BaseMenuItemDelegate {
    /**
     * Wall-clock milliseconds of the last click that reached the editor launch; it stays 0 until
     * then and is read through getClickTime.
     */
    public long mClickTime = 0L;

    public static WaterMark instance(IMenuItem menuItem) {
        return new WaterMark(menuItem);
    }

    public WaterMark(IMenuItem menuItem) {
        super(menuItem);
    }

    @Override
    public void onClick(BaseDataItem item) {
        View root = mFragment.getView();
        if (root == null) {
            return;
        }
        View bottomContainer = root.findViewById(R.id.photo_pager);
        if (bottomContainer == null) {
            return;
        }
        // mFragment is cast to PhotoPageFragment here, so any other fragment type would throw a
        // ClassCastException.
        ImageView photoView = ((PhotoPageFragment) mFragment).getPhotoView();
        if (photoView == null) {
            return;
        }
        // Set only after every check has passed, so aborted clicks leave the previous time
        // unchanged.
        mClickTime = System.currentTimeMillis();
        TrackController.trackClick(TrackReportUtil.getPhotoPageParams(item, "403.11.5.1.16478"));
        IntentUtil.startWatermarkAction(item, mContext, (PhotoPageFragment) mFragment, bottomContainer, photoView,
                mDataProvider.getFieldData().isStartWhenLocked);
    }

    public long getClickTime() {
        return mClickTime;
    }
}
