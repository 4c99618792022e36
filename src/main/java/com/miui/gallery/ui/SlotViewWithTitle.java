/*
 * Slot view that shows its title in the host activity's action bar count text instead of drawing
 * one itself.
 */
package com.miui.gallery.ui;

import android.app.Activity;

import com.miui.gallery.R;
import com.miui.gallery.app.GalleryActivity;

import miui.widget.ImageTextView;

public class SlotViewWithTitle extends SlotView {
    public final GalleryActivity mActivity;

    public SlotViewWithTitle(GalleryActivity activity) {
        // Each instance gets its own fresh RegularLayout.
        super(activity.getAndroidContext(), new RegularLayout());
        this.mActivity = activity;
    }

    public void updateTitleView(int titleRes) {
        // Resolves the resource through the activity, then takes the same path as a plain string.
        updateTitleView(((Activity) this.mActivity).getString(titleRes));
    }

    public void updateTitleView(String title) {
        updateActionBarCountText(title);
    }

    private void updateActionBarCountText(String title) {
        // The view is looked up on every update; if the current layout lacks it, the update does
        // nothing.
        ImageTextView textView = (ImageTextView) ((Activity) this.mActivity).findViewById(R.id.action_bar_count_text);
        if (textView != null) {
            textView.setText(title);
        }
    }

    public void setHorizontalTitleVisibility(int visibility) {
    }
}
