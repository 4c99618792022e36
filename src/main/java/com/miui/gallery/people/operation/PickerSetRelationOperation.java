/*
 * Shows the set-or-edit-relation screen in a full-height bottom sheet. doOperation picks the
 * weakly held activity, else the one given by setActivity, and builds the sheet: it inflates a
 * container, places a SetRelationActionBarFragment created from the group id and current relation
 * and people names, wires the relation listener and dismissModal into it, then shows the sheet.
 * Dismissing the sheet restores the status bar appearance and removes the fragment. The names must
 * be set before doOperation, since they are read when the fragment is created.
 */
package com.miui.gallery.people.operation;

import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miui.gallery.R;
import com.miui.gallery.model.PeopleContactInfo;
import com.miui.gallery.people.relation.SetRelationActionBarFragment;
import com.miui.gallery.ui.BaseFragment;

import miuix.bottomsheet.BottomSheetBehavior;
import miuix.bottomsheet.BottomSheetModal;

/**
 * 此类：封装设置和编辑关系的底部弹窗显示逻辑
 */
public class PickerSetRelationOperation extends BasePeopleOperation {
    /**
     * Separate from the base class's mListener, which it hides; operate still notifies the base
     * listener, not this one.
     */
    public OnRelationSetListener mListener;

    public BottomSheetModal bottomSheetModal;
    public String mCurrentRelationName = "";
    public String mCurrentPeopleName = "";

    /**
     * Fallback activity for building the sheet, and the only window whose status bar appearance is
     * switched.
     */
    public FragmentActivity mFragmentActivity = null;

    public interface OnRelationSetListener {
        void onDone(PeopleContactInfo.Relation relation);
    }

    public PickerSetRelationOperation(BaseFragment fragment, String localId, String serverId, String groupId, String ownName, OnRelationSetListener listener) {
        super(fragment.getActivity(), localId, serverId, groupId, ownName);
        mListener = listener;
    }

    public void setCurrentRelationName(String currentRelationName) {
        mCurrentRelationName = currentRelationName;
    }

    public void setCurrentPeopleName(String currentPeopleName) {
        mCurrentPeopleName = currentPeopleName;
    }

    public void setActivity(FragmentActivity fragmentActivity) {
        mFragmentActivity = fragmentActivity;
    }

    @Override
    public boolean doOperation() {
        FragmentActivity activity = mActivityRef != null && mActivityRef.get() != null ? mActivityRef.get() : mFragmentActivity == null ? null : mFragmentActivity;
        if (activity != null) {
            initBottomSheet(activity);
        }
        // Always false, so operate reports onCancel to the base listener and requests no face
        // sync, even though the sheet is shown.
        return false;
    }

    public final void initBottomSheet(FragmentActivity activity) {
        if (activity != null) {
            bottomSheetModal = new BottomSheetModal(activity);
            View rootView = LayoutInflater.from(activity).inflate(R.layout.set_relation_bottom_sheet_fragment_container, null);
            bottomSheetModal.setContentView(rootView);
            BottomSheetBehavior behavior = bottomSheetModal.getBehavior();

            SetRelationActionBarFragment fragment = SetRelationActionBarFragment.newInstance(mGroupId, mCurrentRelationName, mCurrentPeopleName);
            // dismissModal is passed so the fragment can close the sheet itself.
            fragment.setOnRelationActionBarListener(mListener, this::dismissModal);

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.set_relation_fragment_container, fragment).commit();
            showBottomSheet(behavior);
            // The dismiss listener is registered after show, capturing this fragment and manager
            // so the cleanup removes exactly the fragment added above.
            bottomSheetModal.setOnDismissListener(() -> clearSetRelationActionBarAndContentFragment(fragment, fragmentManager));
        }
    }

    public final void showBottomSheet(BottomSheetBehavior behavior) {
        if (behavior != null && bottomSheetModal != null) {
            // 3：展开状态
            behavior.setState(3);
            behavior.setForceFullHeight(true);
            behavior.setDraggable(true);
            behavior.setSkipHalfExpanded(true);
            behavior.setSkipCollapsed(true);
            bottomSheetModal.setCanceledOnTouchOutside(true);
            // Switches the status bar to light appearance only for the activity passed to
            // setActivity; the weakly held one is left untouched.
            if (mFragmentActivity != null && mFragmentActivity.getWindow() != null && mFragmentActivity.getWindow().getDecorView() != null) {
                WindowInsetsControllerCompat controllerCompat = ViewCompat.getWindowInsetsController(mFragmentActivity.getWindow().getDecorView());
                if (controllerCompat != null) {
                    controllerCompat.setAppearanceLightStatusBars(true);
                }
            }
            bottomSheetModal.show();
        }
    }

    public final void clearSetRelationActionBarAndContentFragment(SetRelationActionBarFragment fragment, FragmentManager fragmentManager) {
        if (mFragmentActivity != null && mFragmentActivity.getWindow() != null && mFragmentActivity.getWindow().getDecorView() != null) {
            WindowInsetsControllerCompat controllerCompat = ViewCompat.getWindowInsetsController(mFragmentActivity.getWindow().getDecorView());
            if (controllerCompat != null) {
                controllerCompat.setAppearanceLightStatusBars(false);
            }
        }
        // Removal is skipped when the fragment is no longer added; commitNow removes it
        // synchronously and any failure is rethrown as an unchecked RuntimeException.
        if (fragmentManager != null && fragment != null && fragment.isAdded()) {
            fragment.clearSetRelationContentFragment(fragment);
            try {
                fragmentManager.beginTransaction().remove(fragment).commitNow();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void dismissModal() {
        if (bottomSheetModal != null) {
            bottomSheetModal.dismiss();
        }
    }

}
