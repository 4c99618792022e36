/*
 * Base fragment for home content that runs the permission and network-agreement flow and can show
 * over the lock screen. If the activity was launched with the StartActivityWhenLocked extra,
 * onCreate lets the window show when locked and registers a receiver that finishes the activity
 * when the screen turns off; onDestroyView unregisters it. checkPermission hands this fragment to
 * PermissionInjector as the callback. onPermissionsChecked then runs first-use setup, uses the CTA
 * preferences to decide whether to skip, show or accept the agreements, reports the outcome
 * through the onCtaChecked hook, and triggers a media scan when a qualifying permission was
 * granted. mIsResumed is true between onResume and onPause.
 */
package com.miui.gallery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.android.internal.WindowCompat;
import com.miui.gallery.R;
import com.miui.gallery.agreement.AgreementsUtils;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.permission.core.Permission;
import com.miui.gallery.permission.core.PermissionCheckCallback;
import com.miui.gallery.permission.core.PermissionInjector;
import com.miui.gallery.permission.core.PermissionUtils;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.CTACheckedUtil;
import com.miui.gallery.util.ReceiverUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;

public abstract class AbstractHomeContentFragment extends GalleryFragment implements PermissionCheckCallback {
    public boolean mIsResumed;

    /**
     * Set only for lock-screen launches; it stays null otherwise, which onDestroyView checks.
     */
    public BroadcastReceiver mScreenReceiver;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isShowWhenLocked()) {
            WindowCompat.setShowWhenLocked(getActivity(), true);
            mScreenReceiver = new ScreenBroadcastReceiver();
            ReceiverUtils.registerReceiver(getActivity(), mScreenReceiver, Intent.ACTION_SCREEN_OFF);
        }
    }

    public void checkPermission() {
        Bundle bundle = new Bundle();
        // Tells the injector whether this launch came from the lock screen.
        bundle.putBoolean("SHOW_WHEN_LOCKED", isShowWhenLocked());
        PermissionInjector.injectIfNeededIn(getActivity(), this, bundle);
    }

    private boolean isShowWhenLocked() {
        // A null activity counts as not shown when locked, and a missing extra defaults to false.
        return getActivity() == null ? false : getActivity().getIntent().getBooleanExtra("StartActivityWhenLocked", false);
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public Permission[] getRuntimePermissions() {
        // Starts from the storage permission list and, from Android 13 (TIRAMISU) on, appends
        // POST_NOTIFICATIONS, which exists only from that level.
        ArrayList<Permission> permissions = PermissionUtils.getExternalStoragePermission();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(new Permission("android.permission.POST_NOTIFICATIONS", getString(R.string.permission_post_notification_desc), false));
        }
        return permissions.toArray(new Permission[permissions.size()]);
    }

    @Override
    public void onPermissionsChecked(Permission[] permissions, int[] results, boolean[] userFixeds) {
        // When no network-consent key has been stored yet, the auto-download dialog is flagged and
        // a forced scan starts before any agreement decision.
        if (!BaseGalleryPreferences.CTA.containCTACanConnectNetworkKey()) {
            GalleryPreferences.Sync.setNeedShowAutoDownloadDialog(true);
            ScannerEngine.getInstance().triggerScan(true);
        }
        CTACheckedUtil.onCTAAllowedInit();
        // If offline global use is allowed or the network is already permitted, the result is
        // reported as (true, false). Otherwise, on domestic builds where the agreements were
        // already shown and the every-time reminder is off, (false, false) is reported and the
        // method returns early, skipping the scan loop below. Every other case shows the
        // agreements and reports the user's choice with refresh set to true.
        if (!BaseGalleryPreferences.CTA.allowUseOnOfflineGlobal() && !BaseGalleryPreferences.CTA.canConnectNetwork()) {
            if (!BaseBuildUtil.isInternational() && BaseGalleryPreferences.CTA.hasShownNetworkingAgreements() && !BaseGalleryPreferences.CTA.remindConnectNetworkEveryTime()) {
                onCtaChecked(false, false);
                return;
            } else {
                AgreementsUtils.showUserAgreements(getActivity(), isShowWhenLocked(), (isAgree) -> {
                        onCtaChecked(isAgree, true);
                        if (!BaseBuildUtil.isInternational() && !isAgree) {
                            // A domestic refusal turns off the every-time reminder, so the next
                            // check takes the early (false, false) path above instead of showing
                            // the dialog again.
                            BaseGalleryPreferences.CTA.setRemindConnectNetworkEveryTime(false);
                        }
                    });
            }
        } else {
            onCtaChecked(true, false);
        }
        // At most one scan is triggered, because the loop stops at the first qualifying
        // permission; results and userFixeds must be at least as long as permissions.
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (checkToScan(permissions[i].mName, results[i], userFixeds[i])) {
                    ScannerEngine.getInstance().triggerScan(true);
                    break;
                }
            }
        }
    }

    /**
     * Empty hook; refreshCTA is true only when the value comes from the agreement dialog callback.
     */
    public void onCtaChecked(boolean hadAgreed, boolean refreshCTA) {
    }

    /**
     * Only a granted permission whose third flag is true qualifies: image or video read on Android
     * 13 and later, storage write before that. Example: READ_MEDIA_IMAGES granted with
     * selfApproved false returns false.
     */
    private boolean checkToScan(String permissionName, int result, boolean selfApproved) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ("android.permission.READ_MEDIA_IMAGES".equals(permissionName) && result == PackageManager.PERMISSION_GRANTED && selfApproved)
                    || ("android.permission.READ_MEDIA_VIDEO".equals(permissionName) && result == PackageManager.PERMISSION_GRANTED && selfApproved);
        } else {
            return "android.permission.WRITE_EXTERNAL_STORAGE".equals(permissionName)
                    && result == PackageManager.PERMISSION_GRANTED
                    && selfApproved;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DefaultLogger.d("AbstractHomeContentFragment", "onResume");
        mIsResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        DefaultLogger.d("AbstractHomeContentFragment", "onPause");
        mIsResumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        DefaultLogger.d("AbstractHomeContentFragment", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        DefaultLogger.d("AbstractHomeContentFragment", "onStop");
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Only lock-screen launches registered a receiver.
        if (mScreenReceiver != null) {
            ReceiverUtils.safeUnregisterReceiver(getActivity(), mScreenReceiver);
        }
    }

    public class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips finishing when the fragment is detached or the activity is already finishing,
            // so a screen-off event ends a lock-screen session only once.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                    && getActivity() != null
                    && !getActivity().isFinishing())
                finish();
        }
    }

}
