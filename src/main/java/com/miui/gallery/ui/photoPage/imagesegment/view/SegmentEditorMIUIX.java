/*
 * Shows the segment actions as a floating ActionMode anchored to the view, placed over the
 * selected rectangle. show starts at most one action mode at a time. The Callback2 builds the
 * menu, reports the content rectangle and sends item clicks to the base doOn* methods. mActionMode
 * tracks whether the menu is up: hide clears it after finishing, and the system's destroy callback
 * clears it too.
 */
package com.miui.gallery.ui.photoPage.imagesegment.view;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentHelper;
import com.miui.gallery.util.logger.DefaultLogger;

public class SegmentEditorMIUIX extends SegmentEditor {
    /**
     * Non-null only while a started action mode has not yet been finished or destroyed. isShow
     * relies on this.
     */
    public ActionMode mActionMode;

    public SegmentEditorMIUIX(View mAnchorView, OnEditCallback mOnEditCallback) {
        super(mAnchorView, mOnEditCallback);
        DefaultLogger.d("SegmentEditorMIUIX", "use SegmentEditorMIUIX");
    }

    @Override
    public boolean isShow() {
        return mActionMode != null;
    }

    @Override
    public void show(RectF rectF, BaseDataItem item) {
        super.show(rectF, item);
        // While an action mode is active, further show calls are ignored, so the menu and its
        // stored item stay unchanged.
        if (mActionMode != null) {
            return;
        }
        if (rectF == null) {
            DefaultLogger.i("SegmentEditorMIUIX", "show, rect is null, return.");
            return;
        }

        mDataItem = item;
        showReal(rectF, item);
    }

    @Override
    public boolean hide() {
        if (mActionMode != null) {
            // The field is cleared here and in onDestroyActionMode, so either path leaves isShow
            // false.
            mActionMode.finish();
            mActionMode = null;
            return true;
        }
        return false;
    }

    public final void showReal(final RectF rectF, BaseDataItem item) {
        // View.startActionMode returns null when no mode was started, which leaves the editor in
        // its not-shown state.
        mActionMode = mAnchorView.startActionMode(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                DefaultLogger.i("SegmentEditorMIUIX", "onCreateActionMode");

                // Copy uses the platform copy id and the lowest order. Save, send and change
                // background follow at orders 1, 2 and 3.
                menu.add(Menu.NONE, android.R.id.copy, Menu.NONE,
                        getString(R.string.context_menu_copy)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                menu.add(Menu.NONE, R.id.segment_save, 1,
                        getString(R.string.segment_save)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.add(Menu.NONE, R.id.segment_send, 2,
                        getString(R.string.segment_send)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // Change background is added only when both the creativity preference and editor
                // support are on.
                if (GalleryPreferences.Assistant.isCreativityFunctionOn() && ImageSegmentHelper.isMediaEditorSupportSegment()) {
                    menu.add(Menu.NONE, R.id.segment_change_background, 3,
                            getString(R.string.segment_change_background)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                }
                return true;
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                float offsetX = 0;
                if (rectF.left < 0) {
                    offsetX = -rectF.left;
                }
                float offsetY = 0;
                if (rectF.top < 0) {
                    offsetY = -rectF.top;
                }
                outRect.set((int) (rectF.left + offsetX), (int) (rectF.top + offsetY), (int) (rectF.right + offsetX), (int) (rectF.bottom + offsetY));
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                DefaultLogger.i("SegmentEditorMIUIX", "onActionItemClicked item.id = " + item.getItemId() + ", title = " + item.getTitle());
                switch (item.getItemId()) {
                    case android.R.id.copy:
                        doOnCopy();
                        break;
                    case R.id.segment_save:
                        doOnSave();
                        break;
                    case R.id.segment_send:
                        doOnSend();
                        break;
                    case R.id.segment_change_background:
                        doOnChangeBg();
                        break;
                    default:
                        break;
                }
                // Every click is reported as handled, including unknown ids, and the action mode
                // is not finished here.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mActionMode = null;
            }
        }, ActionMode.TYPE_FLOATING);

    }


    /**
     * Returns null when the anchor view is missing or the id is 0. menu.add then receives a null
     * title.
     */
    public final String getString(int resId) {
        if (mAnchorView == null || resId == 0) {
            return null;
        }
        return mAnchorView.getResources().getString(resId);
    }
}
