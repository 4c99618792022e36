/*
 * Bottom-sheet modal that hosts one fragment at a time. The constructor sets up the sheet,
 * setFragment and removeFragment swap the fragment through the activity's fragment manager, and
 * release drops the activity, so the fragment calls must come before release.
 */
package com.miui.gallery.ui.bottomsheet;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.miui.gallery.R;

import miuix.bottomsheet.BottomSheetBehavior;
import miuix.bottomsheet.BottomSheetModal;

public class CustomBottomSheetModel extends BottomSheetModal {
    public FragmentActivity mActivity;
    public Fragment mFragment = null;

    public CustomBottomSheetModel(FragmentActivity activity) {
        super(activity);
        mActivity = activity;
        init();
    }

    /**
     * Runs from the constructor and, being final, cannot be overridden; the sheet is draggable,
     * forced to full height and skips its half-expanded and collapsed states.
     */
    public final void init() {
        setDragHandleViewEnabled(true);
        BottomSheetBehavior<FrameLayout> behavior = getBehavior();
        behavior.setState(3);
        behavior.setForceFullHeight(true);
        behavior.setModeConfig(0);
        behavior.setDraggable(true);
        behavior.setSkipHalfExpanded(true);
        behavior.setSkipCollapsed(true);
        setContentView(R.layout.bottom_sheet_fragment_container);

    }

    /**
     * A null fragment only clears mFragment; otherwise it replaces whatever sits in
     * fragment_container and joins the back stack under tag when isShowToDesktop is true;
     * commitAllowingStateLoss lets the commit go through after state is saved.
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

    public void removeFragment() {
        if (mFragment != null) {
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            ft.remove(mFragment);
            ft.commitAllowingStateLoss();
            // Cleared so that a second call does nothing.
            mFragment = null;
        }
    }

    @Override
    public void release() {
        mActivity = null;
    }
}
