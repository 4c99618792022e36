/*
 * Shows a "more" label that, when tapped, opens a list popup with the place names that did not fit
 * in a group title, and reports the chosen place to the SlotView listener. One popup is shared by
 * all instances through a static field. It is built lazily, then handed the tapped instance's
 * names, click handler and anchor on each show. The anchor is a shared view from the activity
 * layout, moved over this label using screen edges from LayoutProvider. A rotation seen when a new
 * instance is built closes a popup left open, and destroy drops the popup so the next tap builds a
 * new one.
 */
package com.miui.gallery.ui.timeline;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.google.android.collect.Lists;
import com.miui.gallery.R;
import com.miui.gallery.ui.SlotView;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

class DisplayItemMore extends LabelDisplayItemWithBackground {
    /**
     * Shared by every instance and kept across instances until destroy, so the last item tapped
     * owns its list and click handler.
     */
    private static ListPopupWindowInterface sPopup;
    private int mGroupIndex;
    private SlotView.Listener mListener;
    private String[] mSubItems;
    private Object[] mSubItemExtraDatas;
    private Activity mActivity;
    /**
     * 横竖屏切换时手动dismiss掉popup
     */
    private static int sOrientation;
    private LayoutProvider mLayoutProvider;

    /**
     * Gives the screen-space right and bottom edges of this label, read when the popup is shown
     * rather than when the item is built.
     */
    public interface LayoutProvider {
        float getBottom();

        float getRight();
    }

    public DisplayItemMore(float width, int groupIndex, Activity activity, String[] subItems,
                           Object[] subItemExtraDatas,
                           SlotView.Listener l, LayoutProvider layoutProvider) {
        super(width, activity, "extra-data-for-more");
        mGroupIndex = groupIndex;
        mActivity = activity;
        mSubItems = subItems;
        mSubItemExtraDatas = subItemExtraDatas;
        mListener = l;
        mLayoutProvider = layoutProvider;
        // A popup still open from before a rotation is closed without animation, on the UI thread,
        // once an instance is built under a new orientation; the orientation is then recorded for
        // the next comparison.
        Configuration configuration = mActivity.getResources().getConfiguration();
        if (sOrientation != configuration.orientation && sPopup != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sPopup.dismiss(false);
                }
            });
        }
        sOrientation = configuration.orientation;
    }

    @Override
    public boolean updateContent(String message) {
        // The passed message is ignored, so every "more" label shows the same fixed text from the
        // app resources.
        return super.updateContent(mContext.getString(2131362390));
    }

    @Override
    public void onSingleTapUp() {
        // A tap toggles the popup: if open it closes, otherwise it opens with this item's names.
        if (sPopup != null && sPopup.isShowing()) {
            sPopup.dismiss();
        } else {
            showSubItems();
        }
    }

    private void showSubItems() {
        if (sPopup == null) {
            sPopup = ApplicationHelper.getUtilsProvider().createListPopupWindow(mActivity);
            sPopup.setModal(true);
            sPopup.setWidth(mContext.getResources().getDimensionPixelSize(2131427376));
            sPopup.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
        }

        // The listener, adapter and anchor are set again on every show because the popup is
        // shared; the click position indexes mSubItemExtraDatas, so that array must be at least as
        // long as mSubItems.
        sPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sPopup.dismiss();
                if (mListener != null) {
                    mListener.onSingleTapUp(SlotView.ItemPoint.
                            createForPlace(mGroupIndex, mSubItemExtraDatas[position]));
                }
            }
        });

        sPopup.setAdapter(createAdapter());
        sPopup.setAnchorView(createAnchor());
        sPopup.show();
    }

    /**
     * PopupWindow必须要一个与LabelDisplayItemWithBackground重合的anchor。
     */
    private View createAnchor() {
        // Needs a view with this id in the activity whose layout params are FrameLayout params.
        // Example: right 1000, bottom 600 and a 120x40 label give left margin 880 and top margin
        // 560.
        View anchor = mActivity.findViewById(R.id.list_popup_window_anchor);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) anchor.getLayoutParams();
        params.width = (int) (getLabelWidth());
        params.height = (int) (getLabelHeight());
        params.leftMargin = (int) (mLayoutProvider.getRight() - getLabelWidth());
        params.topMargin = (int) (mLayoutProvider.getBottom() - getLabelHeight());
        anchor.setLayoutParams(params);
        return anchor;
    }

    private ArrayAdapter<String> createAdapter() {
        return new ArrayAdapter<String>(mActivity,
                ApplicationHelper.getUtilsProvider().getListPopupWindowItem(),
                Lists.newArrayList(mSubItems));
    }

    public void destroy() {
        // Nulling the static makes the next showSubItems on any instance build a fresh popup.
        if (sPopup != null) {
            sPopup.dismiss(false);
            sPopup = null;
        }
    }

    public void setListener(SlotView.Listener l) {
        mListener = l;
    }
}
