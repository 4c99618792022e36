/*
 * Static entry points that decide when to show the migration and backup dialogs and that open the
 * related web pages. Each show method adds a DialogFragment to the activity's support
 * FragmentManager with showAllowingStateLoss under a fixed tag. The throttled methods read and
 * write show counts and last-shown times through GoogleSyncSPHelper, keeping a week between shows
 * and capping totals. The two static flags are process-wide state shared across calls, and
 * jumpToGoogleTransferFlow looks up cookies and a token on a thread pool behind a progress dialog
 * before starting the resulting intent.
 */
package com.miui.gallery.transfer.logic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.GoogleSyncUtils;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.transfer.logic.transfer.request.MiCloudTokenResponse;
import com.miui.gallery.transfer.logic.transfer.request.TransferRequestHelper;
import com.miui.gallery.transfer.ui.fragment.DisconnectDialogFragment;
import com.miui.gallery.transfer.ui.fragment.GoogleBackupDialogFragment;
import com.miui.gallery.transfer.ui.fragment.NotEnoughSpaceFragment;
import com.miui.gallery.transfer.ui.fragment.ReminderContinueFragment;
import com.miui.gallery.transfer.ui.fragment.StopMigrationFragment;
import com.miui.gallery.transfer.ui.fragment.StopUseSecretDialogFragment;
import com.miui.gallery.transfer.ui.fragment.SwitchAccountsFragment;
import com.miui.gallery.transfer.ui.fragment.TransferDialogFragment;
import com.miui.gallery.ui.ProcessTask;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.passport.utils.STSCookies;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.floatingactivity.multiapp.MultiAppFloatingActivitySwitcher;

public class GoogleSyncRouting {

    /**
     * Set to true by jumpToGoogleTransferFlow while it builds the view intent; nothing in this
     * class sets it back to false.
     */
    public static boolean sJumpToGoogleTransferFlow = false;
    /**
     * When true, the next showTransferDialog call ignores the one-week gap but not the cap of
     * three shows.
     */
    public static boolean sNeedShowTransferDialog = false;
    
    public static void jumpToGooglePhotos(AppCompatActivity activity) {
        DefaultLogger.d("GoogleSyncRouting", "jumpToGooglePhotos -> ");
        // A null activity is ignored; the helper receives only a WeakReference, so it does not
        // hold the activity strongly.
        if (activity == null) {
            return;
        }
        GoogleBackupHelper.getSingleton().jumpToGooglePhotosForOutSide(new WeakReference<>(activity));
    }

    public static void showBackupDialog(AppCompatActivity activity) {
        int count = GoogleSyncSPHelper.getBackupDialogShowCount();
        DefaultLogger.d("GoogleSyncRouting", "showBackupDialog -> " + count);
        // 优先判断条件：是否启用迁移服务，否则不展示
        if (!GoogleSyncSPHelper.useTransferService()) {
            return;
        }
        // 其次，历史累计支持的次数，否则不展示
        if (count > 99) {
            // Counts 0 through 99 pass, so this path shows the dialog at most 100 times in total.
            return;
        }
        // 最后，最近一次支持展示的时间，不再弹窗提示
        long lastShowDialogTime = GoogleSyncSPHelper.getBackupDialogLastTime();
        // 1000*60*60*24*7 = 604,800,000 ms, one week, which still fits in an int.
        if ((System.currentTimeMillis() - lastShowDialogTime) < (1000 * 60 * 60 * 24 * 7)) {
            return;
        }
        showBackupDialogImmediatelyByType(activity, 1);
        // Time and count are recorded right after the show call, so each pass through here uses
        // one of the 100 slots.
        GoogleSyncSPHelper.saveBackupDialogLastTime();
        GoogleSyncSPHelper.addBackupDialogShowCount();
    }

    public static void showBackupDialogImmediately(AppCompatActivity activity) {
        DefaultLogger.d("GoogleSyncRouting", "showBackupDialogImmediately -> ");
        GoogleBackupDialogFragment fragment = new GoogleBackupDialogFragment();
        fragment.showAllowingStateLoss(activity.getSupportFragmentManager(), "gp_backup");
    }

    /**
     * Passes type to the dialog fragment's constructor; unlike showBackupDialog it applies no
     * count or time limit.
     */
    public static void showBackupDialogImmediatelyByType(AppCompatActivity activity, int type) {
        DefaultLogger.d("GoogleSyncRouting", "showBackupDialogImmediately -> ");
        GoogleBackupDialogFragment fragment = new GoogleBackupDialogFragment(type);
        fragment.showAllowingStateLoss(activity.getSupportFragmentManager(), "gp_backup");
    }

    public static void showDisconnectMigrationDialog(AppCompatActivity activity) {
        DefaultLogger.d("GoogleSyncRouting", "showDisconnectMigrationDialog -> ");
        DisconnectDialogFragment fragment = new DisconnectDialogFragment();
        fragment.showAllowingStateLoss(activity.getSupportFragmentManager(), "gp_disconnect_migration");
    }

    public static void showReminderContinueDialog(AppCompatActivity activity) {
        DefaultLogger.d("GoogleSyncRouting", "showContinueMigrationDialog -> ");
        ReminderContinueFragment fragment = new ReminderContinueFragment();
        fragment.showAllowingStateLoss(activity.getSupportFragmentManager(), "gp_continue_migration");
    }

    /**
     * Looks up the tag that showReminderContinueDialog uses, so this is true while that fragment
     * is attached.
     */
    public static boolean isContinueMigrationDialogShow(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("gp_continue_migration") != null;
    }

    public static void showStopMigrationDialog(AppCompatActivity activity) {
        DefaultLogger.d("GoogleSyncRouting", "showStopMigrationDialog -> ");
        StopMigrationFragment fragment = new StopMigrationFragment();
        fragment.showAllowingStateLoss(activity.getSupportFragmentManager(), "gp_stop_migration");
    }

    public static void showNotEnoughSpaceDialog(AppCompatActivity activity) {
        DefaultLogger.d("GoogleSyncRouting", "showNotEnoughSpaceDialog -> ");
        NotEnoughSpaceFragment fragment = new NotEnoughSpaceFragment();
        fragment.showAllowingStateLoss(activity.getSupportFragmentManager(), "gp_not_enough_space");
    }

    public static void showSwitchAccountDialog(AppCompatActivity activity) {
        DefaultLogger.d("GoogleSyncRouting", "showSwitchAccountDialog -> ");
        SwitchAccountsFragment fragment = new SwitchAccountsFragment();
        fragment.showAllowingStateLoss(activity.getSupportFragmentManager(), "gp_switch_account");
    }

    /**
     * Shows the transfer dialog at most three times in total, at least a week apart unless
     * sNeedShowTransferDialog forces it.
     */
    public static void showTransferDialog(AppCompatActivity activity) {
        int count = GoogleSyncSPHelper.getTransferDialogShowCount();
        DefaultLogger.d("GoogleSyncRouting", "showTransferDialog -> " + count);
        // 优先判断条件：历史累计支持的次数，否则不展示
        if (count >= 3) {
            return;
        }
        // Computed before the time check but saved only if the dialog really appears, so a refused
        // show does not use up one of the three slots.
        int newCount = count + 1;
        // 最近一次支持展示的时间，不再弹窗提示
        long lastShowDialogTime = GoogleSyncSPHelper.getTransferDialogLastTime();
        // Returns only when the last show was under a week ago and no forced show is pending;
        // Math.abs makes a stored time within a week in the future block as well. Example: count
        // 2, shown 3 days ago, flag false gives a return; flag true shows it and stores count 3.
        if ( (Math.abs(System.currentTimeMillis() - lastShowDialogTime) < (1000 * 60 * 60 * 24 * 7)) && !sNeedShowTransferDialog) {
            return;
        }
        // Cleared before showing, so one request forces only one bypass.
        sNeedShowTransferDialog = false;
        boolean isDialogShow = showTransferDialogImmediately(activity, true);
        // showTransferDialogImmediately returns false when the activity is null or destroyed or
        // the tagged dialog already exists; none of these cases is recorded.
        if (isDialogShow) {
            GoogleSyncSPHelper.saveTransferDialogShowCount(newCount);
            GoogleSyncSPHelper.saveTransferDialogLastTime();
        }
    }

    public static void showStopUseSecretDialog(AppCompatActivity activity) {
        long lastShowDialogTime = GoogleSyncSPHelper.getStopUseSecretDialogLastTime();
        // No count cap here: only a null or destroyed activity or a show less than a week ago
        // stops it.
        if (activity == null || activity.isDestroyed() || (Math.abs(System.currentTimeMillis() - lastShowDialogTime) < (1000 * 60 * 60 * 24 * 7))) {
            return;
        }
        DefaultLogger.d("GoogleSyncRouting", "showStopUseSecretDialog ->");
        StopUseSecretDialogFragment dialogFragment = new StopUseSecretDialogFragment();
        dialogFragment.showAllowingStateLoss(activity.getSupportFragmentManager(), "tg_stop_use_secret");
        // The time is saved after the show call and the click event is tracked once per
        // appearance.
        GoogleSyncSPHelper.saveStopUseSecretDialogLastTime();
        GoogleSyncTrackUtils.trackClick("403.86.15.1.25096");
    }

    /**
     * Returns true only when it actually added the dialog; isAutoShow just chooses which
     * TransferRequestHelper callback is posted.
     */
    public static boolean showTransferDialogImmediately(AppCompatActivity activity, boolean isAutoShow) {
        if (activity == null || activity.isDestroyed()) {
            return false;
        }
        // A fragment already attached under this tag means the dialog is showing, so a second copy
        // is never added.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("gp_transfer_gp");
        boolean isDialogShow = dialog != null;
        DefaultLogger.d("GoogleSyncRouting", "showTransferDialogImmediately -> " + isDialogShow);
        if (isDialogShow) {
            return false;
        }

        // The activity is locked to portrait before the dialog is added, and this method does not
        // restore the previous orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TransferDialogFragment fragment = new TransferDialogFragment();
        fragment.showAllowingStateLoss(activity.getSupportFragmentManager(), "gp_transfer_gp");

        GoogleSyncTrackUtils.trackExpose("403.86.1.1.23224");
        // The callback is posted to the work handler rather than run inline, and it captures
        // isAutoShow to choose between the two calls.
        ThreadManager.getWorkHandler().post(() -> {
            if (isAutoShow) {
                TransferRequestHelper.onTransferDialogAutoShowed();
            } else {
                TransferRequestHelper.onTransferDialogClickShowed();
            }
        });
        return true;
    }

    /**
     * context must be a FragmentActivity because it is cast for the progress dialog; a non-null
     * intent supplies the floating-window setup copied onto the view intent.
     */
    public static void jumpToGoogleTransferFlow(Context context, Intent intent) {
        DefaultLogger.d("GoogleSyncRouting", "jumpToGoogleTransferFlow -> ");
        ProcessTask<Void, Intent> task = new ProcessTask<>(input -> {
            HashMap<String, String> cookieMaps = new HashMap<>();
            // Fills cookieMaps with STS cookies for the service host; they are serialized to JSON
            // and exchanged for a token only when that JSON is not empty.
            STSCookies.requestAndFill(context, "cloud.example", cookieMaps);
            String fullCookieString = GsonUtils.toJson(cookieMaps);
            DefaultLogger.d("GoogleSyncRouting", "jumpToGoogleTransferFlow -> fullCookieString empty -> " + TextUtils.isEmpty(fullCookieString));
            MiCloudTokenResponse token = null;
            if (!TextUtils.isEmpty(fullCookieString)) {
                token = TransferRequestHelper.getMiCloudToken(fullCookieString);
                DefaultLogger.d("GoogleSyncRouting", "jumpToGoogleTransferFlow -> token -> " + (token != null));
            }
            // Defaults used when no token came back or its fields are empty; each token field
            // overrides its own default independently.
            String authLoginToken = "";
            String followUrl = "https://us.cloud.example/sts/google/oauth";
            if (token != null) {
                if (!TextUtils.isEmpty(token.authToken)) {
                    authLoginToken = token.authToken;
                }
                if (!TextUtils.isEmpty(token.followUrl)) {
                    followUrl = token.followUrl;
                }
            }
            // 表明跳转到了 Google 小米迁移流程
            sJumpToGoogleTransferFlow = true;

            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();

            DefaultLogger.d("GoogleSyncRouting", "jumpToGoogleTransferFlow -> [" + followUrl + "]");
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            // Example: language "en" and country "US" give _locale=en_US; the authToken parameter
            // is appended even when it is empty.
            Uri contentUrl = Uri.parse(followUrl).buildUpon()
                    .appendQueryParameter("authToken", authLoginToken)
                    .appendQueryParameter("_locale", String.format("%s_%s", language, country))
                    .build();
            viewIntent.setData(contentUrl);
            if (intent != null) {
                MultiAppFloatingActivitySwitcher.configureFloatingService(viewIntent, intent);
            }
            return viewIntent;
        });
        // The listener receives the Intent returned by the background lambda and starts it from
        // the same context.
        task.setCompleteListener(context::startActivity);
        task.showProgress((FragmentActivity) context, GoogleSyncUtils.getString(R.string.cloud_bacup_disable_processing));
        // Runs on AsyncTask's shared thread pool rather than its default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void jumpToViewDetails(AppCompatActivity activity, Intent intent) {
        DefaultLogger.d("GoogleSyncRouting", "jumpToViewDetails -> ");
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // Unlike jumpToGoogleTransferFlow, this adds NEW_TASK and starts the page directly on the
        // calling thread with no cookie or token lookup.
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        viewIntent.setData(Uri.parse("https://us.cloud.example/announcement/stop_service").buildUpon()
                .appendQueryParameter("_locale", String.format("%s_%s", language, country))
                .build());
        if (intent != null) {
            MultiAppFloatingActivitySwitcher.configureFloatingService(viewIntent, intent);
        }
        activity.startActivity(viewIntent);
    }
}
