/*
 * Opens an external scanner activity for the current item's display path. It proceeds only when
 * the fragment's root view, its photo pager and the fragment's photo view all exist. The click is
 * tracked before launch, and a missing handler activity is logged instead of thrown.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;

public class ScanForm extends BaseMenuItemDelegate {

    public static ScanForm instance(IMenuItem item) {
        return new ScanForm(item);
    }

    public ScanForm(IMenuItem item) {
        super(item);
    }

    @Override
    public void onClick(BaseDataItem current) {
        // Any missing view makes the click return silently, without tracking.
        View rootView = mFragment.getView();
        if (rootView == null) {
            return;
        }
        View pager = rootView.findViewById(R.id.photo_pager);
        if (pager == null) {
            return;
        }
        // The cast assumes mFragment is a PhotoPageFragment; any other type would throw
        // ClassCastException here.
        if (((PhotoPageFragment) mFragment).getPhotoView() == null) {
            return;
        }
        TrackController.trackClick(TrackReportUtil.getPhotoPageParams(current, "403.11.5.1.36724"));
        Intent intent = new Intent("miui.intent.action.scanner");
        // FLAG_ACTIVITY_NEW_TASK lets the activity start even when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_intent_module_index", 18);
        // The same display path is sent as an extra and written to the debug log.
        intent.putExtra("imagePath", current.getPathDisplayBetter());
        DefaultLogger.d("imagePath", current.getPathDisplayBetter());
        // If no app handles the scanner action, the exception is caught and logged; the click has
        // already been tracked by then.
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "can't start activity from the intent because of the activity is not found");
        }
    }
}
