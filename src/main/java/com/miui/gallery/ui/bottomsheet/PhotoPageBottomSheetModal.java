/*
 * Bottom-sheet modal for the photo page that hosts a fragment in its container and passes an
 * outside-touch-cancel flag to the base modal. On each show it finds the container as a
 * ModalLinearLayout and turns on touch interception, so getModalLinearLayout returns null until
 * show has run.
 */
package com.miui.gallery.ui.bottomsheet;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.miui.gallery.R;
import com.miui.gallery.picker.widget.ModalLinearLayout;
import com.miui.gallery.util.logger.DefaultLogger;

import miuix.bottomsheet.BottomSheetBehavior;
import miuix.bottomsheet.BottomSheetModal;

public class PhotoPageBottomSheetModal extends BottomSheetModal {
    public static String TAG = "PhotoPageBottomSheetModal";
    public FragmentActivity mActivity;
    public Fragment mFragment = null;
    public ModalLinearLayout modalLinearLayout;

    public PhotoPageBottomSheetModal(FragmentActivity activity, boolean isOutTouchCancel) {
        super(activity, isOutTouchCancel);
        mActivity = activity;
        init();
    }

    /**
     * The sheet is draggable, forced to full height and skips its half-expanded and collapsed
     * states.
     */
    private void init() {
        setDragHandleViewEnabled(true);
        BottomSheetBehavior<FrameLayout> behavior = getBehavior();
        behavior.setState(3);
        behavior.setForceFullHeight(true);
        behavior.setModeConfig(0);
        behavior.setDraggable(true);
        behavior.setSkipHalfExpanded(true);
        behavior.setSkipCollapsed(true);
        setContentView(R.layout.photo_page_bottom_sheet_fragment_container);
    }

    public ModalLinearLayout getModalLinearLayout() {
        return modalLinearLayout;
    }

    @Override
    public void show() {
        super.show();
        // Looked up after super.show(); the fragment_container view must be a ModalLinearLayout or
        // the cast throws, and if the view is missing the call to setInterceptTouch throws.
        modalLinearLayout = (ModalLinearLayout) getRootView().findViewById(R.id.fragment_container);
        modalLinearLayout.setInterceptTouch(true);
        DefaultLogger.i(TAG, "ModalLinearLayout " + modalLinearLayout + " setInterceptTouch: true");
    }


    /**
     * A null fragment only clears mFragment; otherwise it replaces whatever is in
     * fragment_container, joins the back stack under tag when isShowToDesktop is true, and commits
     * even if the activity's state was already saved.
     */
    public void setFragment(Fragment fragment, String tag, boolean isShowToDesktop) {
        mFragment = fragment;
        if (mFragment != null) {
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            if (isShowToDesktop) {
                ft.addToBackStack(tag);
            }
            ft.replace(R.id.fragment_container, mFragment, tag);
            ft.commitAllowingStateLoss();
        }
    }

}
