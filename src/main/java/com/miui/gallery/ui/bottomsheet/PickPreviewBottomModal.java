/*
 * Bottom-sheet modal that embeds the picker preview fragment and keeps the view model's
 * preview-shown flag in step with it. Showing sets the flag to true, dismissing sets it to false,
 * and the fragment's own dismiss closes the modal.
 */
package com.miui.gallery.ui.bottomsheet;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.gallery.R;
import com.miui.gallery.picker.helper.PickViewModel;
import com.miui.gallery.picker.wrapper.PickerPreviewWrapper;

import miuix.bottomsheet.BottomSheetBehavior;
import miuix.bottomsheet.BottomSheetModal;

public class PickPreviewBottomModal extends BottomSheetModal {

    public FragmentActivity mActivity;
    public PickViewModel mViewModel;
    public PickerPreviewWrapper mFragment;

    public PickPreviewBottomModal(FragmentActivity activity, PickViewModel viewModel, boolean isOutTouchCancel) {
        super(activity, isOutTouchCancel);
        mActivity = activity;
        mViewModel = viewModel;
        init();
    }

    private void init() {
        setDragHandleViewEnabled(true);

        BottomSheetBehavior<FrameLayout> behavior = getBehavior();
        behavior.setState(3);
        behavior.setForceFullHeight(true);
        behavior.setModeConfig(0);
        behavior.setDraggable(true);
        behavior.setSkipHalfExpanded(true);
        behavior.setSkipCollapsed(true);
        setContentView(R.layout.pick_preview_bottom_sheet_fragment_container);

        // Created and added once per modal instance, in the constructor, under the tag
        // PickerPreviewWrapper; later shows reuse it.
        mFragment = new PickerPreviewWrapper();
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.pick_preview_fragment_container, mFragment, "PickerPreviewWrapper");
        transaction.commitAllowingStateLoss();

        mFragment.setOnDismissListener(this::dismiss);

        setOnDismissListener(() -> mViewModel.getPreviewModalShow().setValue(false));
        // Animation for show and dismiss is switched on only after the sheet has first shown, so
        // it applies to the dismissal and to any later shows.
        setOnOnShowListener(() -> {
            setShowAndDismissWithAnimation(true);
            mViewModel.getPreviewModalShow().setValue(true);
        });
    }

    @Override
    public void show() {
        BottomSheetBehavior<FrameLayout> behavior = getBehavior();
        // The state is set again before every show, so a reopened sheet starts in the same state
        // as the first one.
        behavior.setState(3);
        super.show();
    }
}
