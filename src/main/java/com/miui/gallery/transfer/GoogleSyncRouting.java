/*
 * Opens Google backup screens and outside flows: it passes the Google Photos jump to the backup
 * helper, shows the backup dialog, or builds a view intent off the main thread and starts it once
 * that is done. The methods share no state, and each works only from its arguments.
 */
package com.miui.gallery.transfer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.transfer.ui.fragment.GoogleBackupDialogFragment;
import com.miui.gallery.ui.ProcessTask;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.floatingactivity.multiapp.MultiAppFloatingActivitySwitcher;

public class GoogleSyncRouting {
    public static void jumpToGooglePhotos(AppCompatActivity activity, String action) {
        DefaultLogger.d("GoogleSyncRouting", "jumpToGooglePhotos -> ");
        // A null activity ends the call after the log line; otherwise the helper gets the activity
        // only through a weak reference, so the helper does not keep it alive.
        if (activity == null) {
            return;
        }
        //开启外部路由
        GoogleBackupHelper.getSingleton().jumpToGooglePhotosForOutSide(new WeakReference<>(activity), action);
    }

    public static void showBackupDialogImmediately(AppCompatActivity activity) {
        DefaultLogger.d("GoogleSyncRouting", "showBackupDialogImmediately -> ");
        GoogleBackupDialogFragment googleBackupDialog = new GoogleBackupDialogFragment();
        // activity must be non-null because its fragment manager is read; showing with state loss
        // lets the dialog open even after the activity has saved its state.
        googleBackupDialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "gp_backup");
    }

    public static void jumpToWebFlow(Context context , Intent mIntent,String url) {
        if (StringUtils.isEmpty(url)) {
            DefaultLogger.e("GoogleSyncRouting", "url is null");
            return;
        }
        DefaultLogger.d("GoogleSyncRouting", "jumpToWebFlow, jump url -> " + url);

        // The intent is built in the task's background step, and the floating-window setup copies
        // from mIntent only when one is given.
        ProcessTask<Void, Intent> processTask = new ProcessTask<>(input -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri contentUrl = Uri.parse(url);
            DefaultLogger.d("GoogleSyncRouting", "jumpToWebFlow -> contentUrl -> " + contentUrl.toString());
            intent.setData(contentUrl);
            if (mIntent != null) {
                MultiAppFloatingActivitySwitcher.configureFloatingService(intent, mIntent);
            }
            return intent;
        });
        // Once the task finishes, the built intent is started from the same context; context must
        // be a FragmentActivity, or the cast below throws ClassCastException.
        processTask.setCompleteListener(context::startActivity);
        processTask.showProgress((FragmentActivity) context, GoogleSyncUtils.getString(R.string.cloud_bacup_disable_processing));
        processTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
