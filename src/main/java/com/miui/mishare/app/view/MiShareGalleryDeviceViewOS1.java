/*
 * Drives one device tile, picking a brand background, logo and progress colour, a device-kind
 * icon, and the visible views for idle, sending, success and failure states. setDeviceStatus
 * stores two flags from the device, mIsGlobal and mIsAppleDevice, before the superclass handling
 * runs. setDeviceType case 0 and the state methods then read those flags. setDeviceIcon turns the
 * device's kind checks into a style code, and setDeviceStyle turns that code into one drawable.
 * The state methods swap visibility among the kind icon, the global icon, the logo container and
 * the status image.
 */
package com.miui.mishare.app.view;

import android.content.Context;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.mishare.R;
import com.miui.mishare.app.model2.MiShareDevice;

public class MiShareGalleryDeviceViewOS1 extends MiShareGalleryDeviceView {

    /**
     * Container whose background carries the brand colour. updateSuccessStatus casts it to
     * ViewGroup, so the layout's rl_device_icon must be a ViewGroup.
     */
    public View mDeviceIcon;
    public ImageView mDeviceGlobal;
    public ImageView mLogoIv;
    public View mLogoView;
    /**
     * True when the last device given to setDeviceStatus was null or flagged global. It decides
     * whether the global icon or the kind icon plus logo is shown.
     */
    public boolean mIsGlobal;
    /**
     * False for a null device. It is read in setDeviceType case 0 and overrides the global layout
     * in showIDLEStatus.
     */
    public boolean mIsAppleDevice;

    public MiShareGalleryDeviceViewOS1(Context context) {
        super(context);
        // Runs after super(context), so the lookups depend on the layout already being in place.
        // findViewById returns null for any id the layout lacks.
        initView();
    }

    public final void initView() {
        mDeviceIcon = findViewById(R.id.rl_device_icon);
        mDeviceGlobal = findViewById(R.id.iv_global_device);
        mLogoIv = findViewById(R.id.iv_logo);
        mLogoView = findViewById(R.id.rl_logo);
    }

    @Override
    public int getLayout() {
        return R.layout.view_mishare_gallery_device_view_os1;
    }

    @Override
    public void setDeviceType(int deviceType) {
        // Most cases set background, logo and progress colour together, so a reused tile is fully
        // repainted. Cases that set fewer of these leave the earlier values showing.
        switch (deviceType) {
            // Apple devices
            case 18, 19, 20, 21, 22, 23, 24 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_apple);
                mLogoIv.setImageResource(R.drawable.icon_logo_apple);
                mProgressBar.setProgressColor(R.color.bg_device_apple);
            }
            // Global device, shown with the "my Apple" logo when it is an Apple device
            case 0 -> {
                // The logo changes only when mIsAppleDevice is set; otherwise it keeps whatever
                // logo an earlier call left. The flag comes from the last setDeviceStatus call, so
                // that call must come first for it to match this device.
                if (mIsAppleDevice) {
                    mLogoIv.setImageResource(R.drawable.icon_logo_my_apple);
                }
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_global);
                mProgressBar.setProgressColor(R.color.bg_progress_global);
            }
            case 25 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_honor);
                mLogoIv.setImageResource(R.drawable.icon_logo_honor);
                mProgressBar.setProgressColor(R.color.bg_device_honor);
            }
            case 3 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_oppo);
                mLogoIv.setImageResource(R.drawable.icon_logo_oppo);
                mProgressBar.setProgressColor(R.color.bg_device_oppo);
            }
            case 4 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_realme);
                mLogoIv.setImageResource(R.drawable.icon_logo_realme);
                mProgressBar.setProgressColor(R.color.bg_device_realme);
            }
            case 2 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_vivo);
                mLogoIv.setImageResource(R.drawable.icon_logo_vivo);
                mProgressBar.setProgressColor(R.color.bg_device_vivo);
            }
            case 1 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_xiaomi);
                mLogoIv.setImageResource(R.drawable.icon_logo_mi);
                mProgressBar.setProgressColor(R.color.bg_device_xiaomi);
            }
            case 5 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_blackshark);
                mLogoIv.setImageResource(R.drawable.icon_logo_blackshark);
                mProgressBar.setProgressColor(R.color.bg_device_blackshark);
            }
            case 6 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_meizu);
                mLogoIv.setImageResource(R.drawable.icon_logo_meizu);
                mProgressBar.setProgressColor(R.color.bg_device_meizu);
            }
            case 7 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_oneplus);
                mLogoIv.setImageResource(R.drawable.icon_logo_oneplus);
                mProgressBar.setProgressColor(R.color.bg_device_oneplus);
            }
            case 14 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_samsung);
                mLogoIv.setImageResource(R.drawable.icon_logo_samsung);
                mProgressBar.setProgressColor(R.color.bg_device_samsung);
            }
            case 15 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_lenovo);
                mLogoIv.setImageResource(R.drawable.icon_logo_lenovo);
                mProgressBar.setProgressColor(R.color.bg_device_lenovo);
            }
            case 16 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_motorola);
                mLogoIv.setImageResource(R.drawable.icon_logo_motorola);
                mProgressBar.setProgressColor(R.color.bg_device_motorola);
            }
            case 17 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_nio);
                mLogoIv.setImageResource(R.drawable.icon_logo_nio);
                mProgressBar.setProgressColor(R.color.bg_device_nio);
            }
            case 8 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_zte);
                mLogoIv.setImageResource(R.drawable.icon_logo_zte);
                mProgressBar.setProgressColor(R.color.progress_color_zte);
            }
            case 9 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_nubia);
                mLogoIv.setImageResource(R.drawable.icon_logo_nubia);
                mProgressBar.setProgressColor(R.color.progress_color_nubia);
            }
            case 10 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_hisense);
                mLogoIv.setImageResource(R.drawable.icon_logo_hisense);
                mProgressBar.setProgressColor(R.color.progress_color_hisense);
            }
            case 11 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_asus);
                mLogoIv.setImageResource(R.drawable.icon_logo_asus);
                mProgressBar.setProgressColor(R.color.progress_color_asus);
            }
            case 12 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_rog);
                mLogoIv.setImageResource(R.drawable.icon_logo_rog);
                mProgressBar.setProgressColor(R.color.progress_color_rog);
            }
            case 13 -> {
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_smartisan);
                mLogoIv.setImageResource(R.drawable.icon_logo_smartisan);
                mProgressBar.setProgressColor(R.color.progress_color_smartisan);
            }
            // Help entry
            case -1 -> {
                // Only the background changes here; the logo and progress colour stay as a
                // previous call set them.
                mDeviceIcon.setBackgroundResource(R.drawable.bg_help_device);
            }
            default -> {
                // Any unlisted code, for example 26 or -2, gets the same background and logo as
                // case 1. It uses a different progress colour resource from case 1.
                mDeviceIcon.setBackgroundResource(R.drawable.bg_scanned_device_xiaomi);
                mLogoIv.setImageResource(R.drawable.icon_logo_mi);
                mProgressBar.setProgressColor(R.color.progress_color_xiaomi);
            }
        }
    }

    @Override
    public void setDeviceStyle(int deviceStyle) {
        // Each code writes to exactly one ImageView, mDeviceType or mDeviceGlobal, and the other
        // keeps its earlier image. Which of the two is visible is decided later by the state
        // methods from mIsGlobal.
        switch (deviceStyle) {
            case 5 -> mDeviceType.setImageResource(R.drawable.ic_device_ipad_os1);
            case 4 -> mDeviceType.setImageResource(R.drawable.ic_device_iphone_os1);
            case 6, 17, 18, 19, 20 ->
                    mDeviceType.setImageResource(R.drawable.ic_device_mac_os1);
            case 7 -> mDeviceGlobal.setImageResource(R.drawable.ic_global_device_pc);
            case 8 -> mDeviceGlobal.setImageResource(R.drawable.ic_global_device_pad);
            case 9 -> mDeviceGlobal.setImageResource(R.drawable.ic_global_device_phone);
            // No style: clear all icons and the model name
            case 0 -> {
                // Resource id 0 makes an ImageView show no drawable. This clears all three icons
                // at once.
                mDeviceType.setImageResource(0);
                mDeviceGlobal.setImageResource(0);
                mLogoIv.setImageResource(0);
                mDeviceModelNameTv.setText("");
            }
            case 2, 12, 13, 14, 15, 16 ->
                    mDeviceType.setImageResource(R.drawable.ic_device_pc);
            case 3, 11 ->
                    mDeviceType.setImageResource(R.drawable.ic_device_pad);
            // Covers code 1 and every unlisted code. That includes 10, which setDeviceIcon passes
            // for a global device whose isIPhone() is true, so that device gets the phone icon on
            // mDeviceType.
            default -> mDeviceType.setImageResource(R.drawable.ic_device_phone);
        }
    }

    @Override
    public void showSendingStatus() {
        // The bar is reset to 0 before it is shown, so a reused tile does not start from the
        // previous transfer's percentage. Nothing happens when mShowProgress is false.
        if (mShowProgress) {
            mProgressBar.setProgressPercent(0.0F);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFailureStatus() {
        if (mShowProgress) {
            mProgressBar.setVisibility(View.GONE);
        }
        mStatusIv.setVisibility(View.GONE);
        // The choice here rests on mIsGlobal alone. showIDLEStatus also checks mIsAppleDevice.
        if (mIsGlobal) {
            mLogoView.setVisibility(View.GONE);
            mDeviceType.setVisibility(View.GONE);
            mDeviceGlobal.setVisibility(View.VISIBLE);
        } else {
            mDeviceGlobal.setVisibility(View.GONE);
            mDeviceType.setVisibility(View.VISIBLE);
            mLogoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateSuccessStatus() {
        mStatusIv.setImageResource(R.drawable.ic_device_success);
        // The 500 ms fade applies only to the views added as targets below. Other visibility
        // changes in the same pass happen without it.
        Transition transition = new Fade();
        transition.setDuration(500L).addTarget(mStatusIv);
        if (mIsGlobal) {
            transition.addTarget(mDeviceGlobal);
        } else {
            transition.addTarget(mLogoIv).addTarget(mDeviceType);
        }
        // This call must come before the visibility changes below. It records the current state
        // and animates the changes made afterwards; if it ran after them, they would apply
        // instantly.
        TransitionManager.beginDelayedTransition((ViewGroup) mDeviceIcon, transition);
        mDeviceType.setVisibility(View.GONE);
        mStatusIv.setVisibility(View.VISIBLE);
        mLogoView.setVisibility(View.GONE);
        mDeviceGlobal.setVisibility(View.GONE);
    }

    @Override
    public void showIDLEStatus() {
        // Any running state animation is stopped before views are shown or hidden, so it cannot
        // overwrite the idle layout.
        stopAnimStatus();
        mStatusIv.setVisibility(View.GONE);
        // For mIsGlobal true and mIsAppleDevice true the else branch runs, showing the kind icon
        // and the logo. With the same flags, showFailureStatus shows the global icon instead.
        if (mIsGlobal && !mIsAppleDevice) {
            mLogoView.setVisibility(View.GONE);
            mDeviceType.setVisibility(View.GONE);
            animShow(mDeviceGlobal);
        } else {
            mDeviceGlobal.setVisibility(View.GONE);
            animShow(mDeviceType);
            animShow(mLogoView);
        }
        // The progress bar is hidden whether or not mShowProgress is set.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void setDeviceStatus(MiShareDevice miShareDevice) {
        // A null device counts as global and not as the case 0 brand variant.
        mIsGlobal = miShareDevice == null || miShareDevice.isGlobalDevice;
        mIsAppleDevice = miShareDevice != null && miShareDevice.isAppleDevice();
        // The flags are assigned before delegating, so any overridden method the superclass calls
        // during this update sees the current device's values.
        super.setDeviceStatus(miShareDevice);
    }

    @Override
    public void setDeviceIcon(MiShareDevice miShareDevice) {
        // The checks run in order and the first match wins: a device with isPC() true is styled as
        // a computer even if a later check would also match. miShareDevice must be non-null, since
        // it is dereferenced right away.
        boolean isComputer = miShareDevice.isPC();
        boolean isAndroidPad = miShareDevice.isAndroidPad();
        if (isComputer) {
            if (miShareDevice.isGlobalDevice) {
                // The global and non-global branches pick different codes, which setDeviceStyle
                // may route to different views. For example, a global PC gets 7, the global icon
                // on mDeviceGlobal, while a non-global one gets 2, the PC icon on mDeviceType.
                setDeviceStyle(7);
            } else {
                setDeviceStyle(2);
            }
        } else if (isAndroidPad) {
            if (miShareDevice.isGlobalDevice) {
                setDeviceStyle(8);
            } else {
                setDeviceStyle(3);
            }
        } else if (miShareDevice.isIPhone()) {
            if (miShareDevice.isGlobalDevice) {
                setDeviceStyle(10);
            } else {
                setDeviceStyle(4);
            }
        } else if (miShareDevice.isIPad()) {
            if (miShareDevice.isGlobalDevice) {
                setDeviceStyle(11);
            } else {
                setDeviceStyle(5);
            }
        } else if (miShareDevice.isIMac()) {
            if (miShareDevice.isGlobalDevice) {
                // Codes 12 to 16 all map to the plain PC icon. So a global isIMac() device shows
                // that icon, while the non-global code 6 shows the mac icon.
                setDeviceStyle(12);
            } else {
                setDeviceStyle(6);
            }
        } else if (miShareDevice.isMacBook()) {
            if (miShareDevice.isGlobalDevice) {
                setDeviceStyle(13);
            } else {
                setDeviceStyle(17);
            }
        } else if (miShareDevice.isMacMini()) {
            if (miShareDevice.isGlobalDevice) {
                setDeviceStyle(14);
            } else {
                setDeviceStyle(18);
            }
        } else if (miShareDevice.isMacPro()) {
            if (miShareDevice.isGlobalDevice) {
                setDeviceStyle(15);
            } else {
                setDeviceStyle(19);
            }
        } else if (miShareDevice.isMacStudio()) {
            if (miShareDevice.isGlobalDevice) {
                setDeviceStyle(16);
            } else {
                setDeviceStyle(20);
            }
        } else if (miShareDevice.isGlobalDevice) {
            // This is the fallback when no kind check matched. A global device gets 9, the phone
            // icon on mDeviceGlobal; any other gets 1, the default phone icon on mDeviceType.
            setDeviceStyle(9);
        } else {
            setDeviceStyle(1);
        }
    }

}
