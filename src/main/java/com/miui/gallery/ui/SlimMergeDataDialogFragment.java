/*
 * A confirmation dialog for automatic cloud backup linked to slimming. onCreateDialog shows only a
 * tip when the account has rejected the privacy policy. Otherwise the title and message depend on
 * needShowPrivacyDialog, and OK runs mSlimMergePositiveListener. When the scan action is 1, that
 * listener starts checkClearData on the misc pool and starts slimming. Once the check finishes, it
 * marks the cleaner finished, may set the clear-database flag and turns on automatic sync. Any
 * other scan action goes to clearDirtyAndSetEnable.
 */
package com.miui.gallery.ui;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.cleaner.ScannerManager;
import com.miui.gallery.cleaner.slim.SlimScanner;
import com.miui.gallery.cleaner.slim.SlimUpgradeUtils;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureHandler;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.deprecated.Preference;

import java.util.Locale;

import miuix.appcompat.app.AlertDialog;

public class SlimMergeDataDialogFragment extends MergeDataDialogFragment {

    /**
     * Only stores the flag under jump_to_settings in the arguments.
     */
    public static SlimMergeDataDialogFragment newInstance(boolean bool) {
        SlimMergeDataDialogFragment dialog = new SlimMergeDataDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("jump_to_settings", bool);
        dialog.setArguments(bundle);
        return dialog;
    }

    public DialogInterface.OnClickListener mSlimMergePositiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Pressing OK counts as agreeing to the privacy policy for the current account. With
            // no account, nothing is recorded, but the rest still runs.
            Account account = AccountCache.getAccount();
            if (account != null) {
                GalleryPreferences.MiCloud.setPrivacyPolicyAgreed(account.name, true);
            }
            if (SlimUpgradeUtils.getInstance().getScanResult().getAction() == 1) {
                TrackController.trackClick(SlimUpgradeUtils.getInstance().trackParamWithOutScanResult("403.22.1.1.11335",
                        null, "open", "true"));
                // checkClearData runs on the misc pool, and the code in onPostExecute follows once
                // it completes.
                ThreadManager.getMiscPool().submit(context -> checkClearData(), new FutureHandler<Boolean>() {
                    @Override
                    public void onPostExecute(Future<Boolean> future) {
                        // compareAndSet only changes false to true; a value that is already true
                        // is left as it is.
                        SlimUpgradeUtils.getCleanerFinish().compareAndSet(false, true);
                        // The clear-database flag is set only when the cloud query found at least
                        // one matching row.
                        if (future != null && future.get()) {
                            Preference.setSyncShouldClearDataBase(true);
                        }
                        // Automatic sync is switched on whatever the query returned.
                        SyncUtil.setSyncAutomatically(GalleryApp.sGetAndroidContext(), true, 60, null);
                    }
                });
                // Slimming starts without waiting for the pooled task, so the two run at the same
                // time.
                SlimScanner manager = (SlimScanner) ScannerManager.getInstance().getScanner(0);
                if (manager != null) {
                    // The scanner is skipped if index 0 returns null.
                    manager.doSlim(getActivity(), true);
                    TrackController.trackClick(SlimUpgradeUtils.getInstance().trackParamWithOutScanResult("403.27.7.1.15963"));
                }
            } else {
                clearDirtyAndSetEnable();
            }
        }

    };


    @Override
    public CharSequence buildTitleString() {
        // The slim title is used, and an exposure event is tracked, only when no privacy dialog is
        // needed. The event is tracked again each time the title is built.
        if (!needShowPrivacyDialog()) {
            TrackController.trackExpose(SlimUpgradeUtils.getInstance().trackParamWithOutScanResult("403.27.7.1.16845"));
            return getString(R.string.slim_auto_backup_cloud_confirm_title);
        } else {
            return super.getString(R.string.privacy_cloud_confirm);
        }
    }

    @Override
    public CharSequence buildMessageString() {
        if (!needShowPrivacyDialog()) {
            return getString(R.string.slim_auto_backup_cloud_confirm_detail);
        } else {
            return super.buildMessageString();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        Account account = AccountCache.getAccount();
        //隐私政策已被拒绝
        if (account != null && GalleryPreferences.MiCloud.isPrivacyPolicyRejected(account.name)) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.title_tip)
                    .setMessage(getString(R.string.privacy_cloud_confirm_rejected))
                    .setPositiveButton(R.string.back, null)
                    .setCancelable(true)
                    .create();
        } else {
            builder = new AlertDialog.Builder(getActivity())
                    .setTitle(buildTitleString())
                    .setMessage(buildMessageString())
                    .setPositiveButton(R.string.ok, mSlimMergePositiveListener)
                    .setNegativeButton(R.string.cancel, buildNegativeListener())
                    .setCancelable(true);
        }
        // The title and message are built while the dialog is created, so the
        // needShowPrivacyDialog check happens at that moment.
        return builder.create();
    }

    public final Boolean checkClearData() {
        Context context = GalleryApp.sGetAndroidContext();
        // Matches non-group items whose serverId is neither NULL nor empty. Locale.US keeps the
        // formatted selection independent of the device locale.
        String selection = String.format(Locale.US, "%s AND %s IS NOT NULL AND %s != ''",
                CloudUtils.itemIsNotGroup, "serverId", "serverId");
        // Only _id is requested, because only the number of rows matters.
        return SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"},
                selection, null, null, new SafeDBUtil.QueryHandler<Boolean>() {
                    @Override
                    public Boolean handle(Cursor cursor) {
                        // A null cursor counts the same as zero rows and returns false. One or
                        // more rows returns true.
                        if (cursor == null || cursor.getCount() <= 0) {
                            return false;
                        }
                        return true;
                    }
                });
    }
}
