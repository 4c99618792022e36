package com.miui.gallery.ui;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureHandler;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.deprecated.Preference;
import com.miui.gallery.widget.GalleryDialogFragment;

import java.util.Locale;

import miuix.appcompat.app.AlertDialog;

/**
 * Asks before the gallery's cloud backup is turned on for the signed-in account: first for the account's consent to
 * the cloud backup's privacy terms (agreed or refused, it is kept by account), then whether the photos of this device
 * are backed up with the cloud's. Confirmed, the cloud table's rows of a former sync are marked to be cleared on the
 * next sync when there are any, and the sync is turned on; with "jump_to_settings" the gallery's settings open
 * afterwards. Written from its subclass (SlimMergeDataDialogFragment).
 */
public class MergeDataDialogFragment extends GalleryDialogFragment {

    /** Whether the signed-in account has not yet agreed to the cloud backup's privacy terms. */
    public boolean needShowPrivacyDialog() {
        Account account = AccountCache.getAccount();
        return account != null && !GalleryPreferences.MiCloud.isPrivacyPolicyAgreed(account.name);
    }

    public CharSequence buildTitleString() {
        return getString(needShowPrivacyDialog() ? R.string.privacy_cloud_confirm : R.string.cloud_guide_auto_backup_title);
    }

    public CharSequence buildMessageString() {
        return getString(needShowPrivacyDialog() ? R.string.privacy_cloud_confirm_rejected : R.string.welcome_to_auto_backup);
    }

    /** Refusing the privacy terms is kept for the account; refusing the merge only closes the dialog. */
    public DialogInterface.OnClickListener buildNegativeListener() {
        final boolean privacy = needShowPrivacyDialog();
        return (dialog, which) -> {
            Account account = AccountCache.getAccount();
            if (privacy && account != null) {
                GalleryPreferences.MiCloud.setPrivacyPolicyAgreed(account.name, false);
            }
        };
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean privacy = needShowPrivacyDialog();
        return new AlertDialog.Builder(getActivity())
                .setTitle(buildTitleString())
                .setMessage(buildMessageString())
                .setPositiveButton(privacy ? R.string.privacy_cloud_confirm_detail_positive : R.string.ok,
                        (dialog, which) -> {
                            Account account = AccountCache.getAccount();
                            if (account != null) {
                                GalleryPreferences.MiCloud.setPrivacyPolicyAgreed(account.name, true);
                            }
                            clearDirtyAndSetEnable();
                        })
                .setNegativeButton(privacy ? R.string.privacy_cloud_confirm_detail_negative : R.string.cancel,
                        buildNegativeListener())
                .setCancelable(true)
                .create();
    }

    /**
     * Marks the rows of a former sync (cloud items with a server id) to be cleared on the next sync, turns the sync
     * on, and opens the settings when the arguments ask for it.
     */
    public void clearDirtyAndSetEnable() {
        final Context context = getActivity() != null ? getActivity().getApplicationContext() : GalleryApp.sGetAndroidContext();
        final boolean jumpToSettings = getArguments() != null && getArguments().getBoolean("jump_to_settings", false);
        ThreadManager.getMiscPool().submit(jc -> hasSyncedItems(), new FutureHandler<Boolean>() {
            @Override
            public void onPostExecute(Future<Boolean> future) {
                if (future != null && Boolean.TRUE.equals(future.get())) {
                    Preference.setSyncShouldClearDataBase(true);
                }
                SyncUtil.setSyncAutomatically(context, true, 60, null);
                if (jumpToSettings) {
                    IntentUtil.enterGallerySetting(context);
                }
            }
        });
    }

    private static Boolean hasSyncedItems() {
        String selection = String.format(Locale.US, "%s AND %s IS NOT NULL AND %s != ''",
                CloudUtils.itemIsNotGroup, "serverId", "serverId");
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"},
                selection, null, null, cursor -> cursor != null && cursor.getCount() > 0);
    }
}
