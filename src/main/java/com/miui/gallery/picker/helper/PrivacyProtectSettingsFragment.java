/*
 * Dialog that lets the user choose to hide location and camera details of picked items. It reads
 * starting values from the activity-scoped pick view model, or from saved state after recreation.
 * The switches change only local copies, and these are written back to the view model only when OK
 * is pressed. Both buttons and the dialog's appearance are reported through PickTrackUtil.
 */
package com.miui.gallery.picker.helper;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.lifecycle.ViewModelProvider;

import com.miui.gallery.R;
import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;
import miuix.slidingwidget.widget.SlidingButton;

public class PrivacyProtectSettingsFragment extends GalleryDialogFragment implements CompoundButton.OnCheckedChangeListener {
    public static String TAG = PrivacyProtectSettingsFragment.class.getSimpleName();

    public PickViewModel mViewModel;

    /**
     * Working copies edited by the switches; they survive recreation through onSaveInstanceState
     * and reach the view model only on confirm.
     */
    public boolean isHideLocationInfo;
    public boolean isHideCameraInfo;

    public SlidingButton mSwLocation;
    public SlidingButton mSwCamera;

    private static final String BUNDLE_KEY_PREFIX = PrivacyProtectSettingsFragment.class.getName() + ".";

    private static final String BUNDLE_KEY_HIDE_LOCATION = BUNDLE_KEY_PREFIX + "is_hide_location_info";
    private static final String BUNDLE_KEY_HIDE_CAMERA = BUNDLE_KEY_PREFIX + "is_hide_camera_info";

    public static PrivacyProtectSettingsFragment newInstance() {
        return new PrivacyProtectSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the provider to the activity returns the same PickViewModel the picker screens
        // use, so values set here are seen by them.
        PickViewModelFactory viewModelFactory = new PickViewModelFactory(requireActivity(), requireActivity().getIntent().getExtras(), requireActivity());
        PickViewModel viewModel = new ViewModelProvider(requireActivity(), viewModelFactory).get(PickViewModel.class);
        mViewModel = viewModel;

        // A fresh instance starts from the view model, treating an unset or null value as false. A
        // recreated instance uses its saved copies so unconfirmed switch changes are not lost.
        if (savedInstanceState == null) {
            isHideLocationInfo = Boolean.TRUE.equals(viewModel.getHideLocationInfoEnable().getValue());
            isHideCameraInfo = Boolean.TRUE.equals(mViewModel.getHideCameraInfoEnable().getValue());
        } else {
            isHideLocationInfo = savedInstanceState.getBoolean(BUNDLE_KEY_HIDE_LOCATION, false);
            isHideCameraInfo = savedInstanceState.getBoolean(BUNDLE_KEY_HIDE_CAMERA, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_KEY_HIDE_LOCATION, isHideLocationInfo);
        outState.putBoolean(BUNDLE_KEY_HIDE_CAMERA, isHideCameraInfo);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_privacy_protect_settings, null);
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.privacy_protect_settings_title)
                .setView(contentView)
                .setPositiveButton(R.string.ok, ((dialog1, which) -> {
                    PickTrackUtil.trackPrivacyProtectClick(requireActivity(), isHideLocationInfo, isHideCameraInfo, true);
                    mViewModel.getHideLocationInfoEnable().setValue(isHideLocationInfo);
                    mViewModel.getHideCameraInfoEnable().setValue(isHideCameraInfo);
                }))
                .setNegativeButton(R.string.cancel, ((dialog12, which) -> {
                    PickTrackUtil.trackPrivacyProtectClick(requireActivity(), isHideLocationInfo, isHideCameraInfo, false);
                }))
                .create();
        mSwLocation = contentView.findViewById(R.id.item_location_button);
        mSwCamera = contentView.findViewById(R.id.item_camera_button);
        mSwLocation.setChecked(isHideLocationInfo);
        mSwCamera.setChecked(isHideCameraInfo);
        mSwLocation.setOnCheckedChangeListener(this);
        mSwCamera.setOnCheckedChangeListener(this);
        PickTrackUtil.trackPrivacyProtectExpose(requireActivity(), isHideLocationInfo, isHideCameraInfo);
        return dialog;
    }

    /**
     * Both switches share this listener and are told apart by view id; any other id is ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.item_location_button) {
            isHideLocationInfo = isChecked;
        } else if (id == R.id.item_camera_button) {
            isHideCameraInfo = isChecked;
        }
    }
}
