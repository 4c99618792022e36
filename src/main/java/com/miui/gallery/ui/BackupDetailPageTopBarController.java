/*
 * Shows a backup-status banner on the backup detail page. The base class computes a SyncStatus in
 * the background and passes it to onSyncStatusGotten, which redraws the banner.
 * updateTotalMediaCount stores the library total and redraws with the last stored status.
 * refreshUi chooses the message, and an optional action button, from the status; it hides the
 * whole bar when no message applies. onClick reads the last stored status and opens the sync
 * switch, system settings or the cloud main page, or starts a sync, or opens cleanup.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.SyncUtil;

public class BackupDetailPageTopBarController extends SyncStatusTopBarControllerBase implements View.OnClickListener {
    private static final String TAG = "BackupDetailPageTopBarController";
    private View mTopBar;

    /**
     * Total media count, used only for the syncing and synced messages; it stays 0 until
     * updateTotalMediaCount is first called.
     */
    private int mTotalCount;

    public BackupDetailPageTopBarController(Activity activity, View topBar) {
        super(activity);
        mTopBar = topBar;
    }

    @Override
    protected void onSyncStatusGotten(SyncStatus syncStatus) {
        refreshUi(syncStatus);
    }

    public void updateTotalMediaCount(int totalMediaCount) {
        mTotalCount = totalMediaCount;
        // Before the first background refresh finishes, mCurrentSyncStatus is null and refreshUi
        // returns early, so the new total only shows on the next status delivery.
        refreshUi(mCurrentSyncStatus);
    }

    private void refreshUi(SyncStatus syncStatus) {
        if (syncStatus == null) {
            return;
        }
        // Null text means the bar is hidden and -1 means there is no button; statuses without a
        // case, such as no account, low power or slim guide, keep both markers.
        String text = null;
        int btnText = -1;
        Resources res = this.mActivity.getResources();
        int dirtyCount = syncStatus.mDirtyPhotoCount + syncStatus.mDirtyVideoCount;
        switch (syncStatus.mStatus) {
            case SyncStatus.STATUS_SYNC_OFF:
                text = res.getQuantityString(R.plurals.sync_off, dirtyCount, dirtyCount);
                btnText = R.string.sync_off_button_text;
                break;
            case SyncStatus.STATUS_DIRTY_NO_WIFI:
                // fall through
            case SyncStatus.STATUS_DIRTY_NO_CONNECTION:
                text = res.getQuantityString(R.plurals.network_unsatisfied, dirtyCount, dirtyCount);
                btnText = R.string.network_unsatisfied_button_text;
                break;
            case SyncStatus.STATUS_DIRTY_SYNCING:
                // Estimates the position of the item being uploaded, e.g. total 100 with 5 dirty
                // gives 96 of 100; with total still 0 and 5 dirty it would be -4, so it is clamped
                // to 0.
                int currentCount =  (mTotalCount - dirtyCount + 1);
                if (currentCount < 0){
                    currentCount = 0;
                }
                text = res.getString(R.string.backuping, currentCount, mTotalCount);
                break;
            case SyncStatus.STATUS_SYNCED:
                // Synced means the dirty count was 0, so the plural is driven by the total
                // instead.
                text = res.getQuantityString(R.plurals.backuped, mTotalCount, mTotalCount);
                break;
            case SyncStatus.STATUS_DIRTY_NORMAL:
                text = res.getQuantityString(R.plurals.backup_waiting, dirtyCount, dirtyCount);
                btnText = R.string.backup_waiting_button_text;
                break;
            case SyncStatus.STATUS_DIRTY_CLOUD_SPACE_FULL:
                text = res.getQuantityString(R.plurals.cloud_space_full, dirtyCount, dirtyCount);
                btnText = R.string.cloud_space_full_button_text;
                break;
            case SyncStatus.STATUS_DIRTY_LOCAL_SPACE_LOW:
                text = res.getQuantityString(R.plurals.local_space_full, dirtyCount, dirtyCount);
                btnText = R.string.local_space_full_button_text;
                break;
            default:
                break;
        }

        // isEmpty covers both the null marker and a resource that resolves to an empty string.
        if (TextUtils.isEmpty(text)) {
            mTopBar.setVisibility(View.GONE);
        } else {
            mTopBar.setVisibility(View.VISIBLE);
            TextView textView = mTopBar.findViewById(R.id.sync_state);
            textView.setText(text);
            TextView actionButton = mTopBar.findViewById(R.id.fix_action);
            // With no action the bar is drawn plain on a transparent background; with an action it
            // is highlighted and the text turns white, so both branches must set colors to undo
            // the previous state.
            if (btnText == -1) {
                actionButton.setVisibility(View.GONE);
                mTopBar.setBackgroundResource(R.color.white_100_transparent);
                textView.setTextColor(res.getColor(R.color.sync_status_normal_text_color_light));
            } else {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(btnText);
                actionButton.setOnClickListener(this);
                mTopBar.setBackgroundResource(R.color.sync_status_highlight_bg_color);
                textView.setTextColor(res.getColor(R.color.white_100_transparent));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Uses the stored status, which matches what the bar shows, because the base class stores
        // each status right after delivering it; statuses with no branch make the click do
        // nothing.
        if (mCurrentSyncStatus == null) {
            Log.e(TAG, "mCurrentSyncStatus is null");
        } else if (mCurrentSyncStatus.mStatus == SyncStatus.STATUS_SYNC_OFF) {
            IntentUtil.gotoTurnOnSyncSwitch(mActivity);
        } else if (mCurrentSyncStatus.mStatus == SyncStatus.STATUS_DIRTY_NO_WIFI
                || mCurrentSyncStatus.mStatus == SyncStatus.STATUS_DIRTY_NO_CONNECTION) {
            mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else if (mCurrentSyncStatus.mStatus == SyncStatus.STATUS_DIRTY_CLOUD_SPACE_FULL) {
            startViewCloudActivity();
        } else if (mCurrentSyncStatus.mStatus == SyncStatus.STATUS_DIRTY_NORMAL) {
            // Requests a sync first, then opens the cloud page, so the pending items start
            // uploading while the user is away.
            SyncUtil.requestSync(mActivity, true);
            startViewCloudActivity();
        } else if (mCurrentSyncStatus.mStatus == SyncStatus.STATUS_DIRTY_LOCAL_SPACE_LOW) {
            mActivity.startActivity(new Intent("miui.intent.action.GARBAGE_CLEANUP"));
        }
    }

    private void startViewCloudActivity() {
        Intent intent = new Intent("com.xiaomi.action.MICLOUD_MAIN");
        mActivity.startActivity(intent);
    }
}
