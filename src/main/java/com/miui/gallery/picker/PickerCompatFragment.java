package com.miui.gallery.picker;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.miui.gallery.picker.helper.PickViewModel;
import com.miui.gallery.picker.helper.PickViewModelFactory;
import com.miui.gallery.strategy.IStrategyFollower;

import miuix.appcompat.app.Fragment;

/**
 * The base of the picker's pages: attached to the picking activity, it keeps that activity in
 * {@link #mActivity} and shares the activity's {@link PickViewModel} (the pick, its limits and the selection,
 * made once from the activity's intent) in {@link #mViewModel}.
 */
public abstract class PickerCompatFragment extends Fragment implements IStrategyFollower {
    protected FragmentActivity mActivity;
    protected PickViewModel mViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        mViewModel = new ViewModelProvider(mActivity,
                new PickViewModelFactory(mActivity, mActivity.getIntent().getExtras(), mActivity))
                .get(PickViewModel.class);
    }

    public PickViewModel getViewModel() {
        return mViewModel;
    }
}
