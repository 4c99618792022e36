/*
 * Keeps a sync-status banner current for an activity while it is resumed. onResume subscribes to
 * sync-setting changes, connectivity broadcasts and changes to the upload-state, cloud and
 * shared-image content URIs, and each event calls refresh. refresh runs at most one AsyncTask at a
 * time; the task derives a SyncStatus from account, dirty-item counts, upload activity, network,
 * preferences, cloud space and power, then hands it to the subclass and stores it in
 * mCurrentSyncStatus. onPause undoes every registration and cancels the running task, so each
 * onResume must be matched by one onPause.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.CloudUtils;
import com.miui.gallery.cloud.GalleryCloudUtils;
import com.miui.gallery.cloud.NetworkUtils;
import com.miui.gallery.cloud.SpaceFullHandler;
import com.miui.gallery.discovery.slim.SlimGuideChecker;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.deprecated.GalleryCloudProvider;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.PreferenceHelper;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.SyncStatusObserverWrapper;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.deviceprovider.UploadStatusController;

import java.util.Locale;

public abstract class SyncStatusTopBarControllerBase {
    private static final String TAG = "SyncStatusTopBarControllerBase";
    protected Activity mActivity;
    protected AsyncTask mRefreshTask;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the controller; content
     * observers dispatch on it, and sync callbacks are posted to it, so refresh always runs on
     * that thread.
     */
    private Handler mMainHandler = new Handler();

    private SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            // Sync status callbacks can arrive on another thread, so refresh is posted rather than
            // called, keeping mRefreshTask access and AsyncTask start on the handler's thread.
            if (which == ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    };

    private BroadcastReceiver mConnectionReceiver = new ConnectionReceiver();

    private ContentObserver mUploadingObserver = new ContentObserver(mMainHandler) {
        @Override
        public void onChange(boolean selfChange) {
            refresh();
        }
    };

    private ContentObserver mMediaUriObserver = new ContentObserver(mMainHandler) {
        @Override
        public void onChange(boolean selfChange) {
            refresh();
        }
    };

    protected SyncStatus mCurrentSyncStatus;

    public SyncStatusTopBarControllerBase(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shared by every instance; each onResume points it at this instance's observer and each
     * onPause hands it null.
     */
    private static SyncStatusObserverWrapper sSyncStatusObserverWrapper = new SyncStatusObserverWrapper();
    private Object mObserverHandle;

    public void onResume() {
        // The handle guard stops a second status listener from being added if onResume runs twice
        // without onPause.
        if (mObserverHandle == null) {
            sSyncStatusObserverWrapper.setSyncStatusObserverWorker(mSyncStatusObserver);
            mObserverHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, sSyncStatusObserverWrapper);
        }

        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // onPause unregisters this receiver without a check, and Android throws
        // IllegalArgumentException for an unregistered receiver, so the two must stay paired.
        mActivity.registerReceiver(mConnectionReceiver, filter);
        mActivity.getContentResolver().registerContentObserver(GalleryCloudProvider.UPLOAD_STATE_URI,
                true, mUploadingObserver);
        mActivity.getContentResolver().registerContentObserver(GalleryContract.Cloud.CLOUD_URI, true,
                mMediaUriObserver);
        mActivity.getContentResolver().registerContentObserver(GalleryContract.ShareImage.SHARE_URI, true,
                mMediaUriObserver);
        // Refreshes once immediately so the bar is correct without waiting for the first change
        // event.
        refresh();
    }

    public void onPause() {
        sSyncStatusObserverWrapper.setSyncStatusObserverWorker(null);
        if (mObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(mObserverHandle);
            mObserverHandle = null;
        }
        mActivity.unregisterReceiver(mConnectionReceiver);
        mActivity.getContentResolver().unregisterContentObserver(mUploadingObserver);
        mActivity.getContentResolver().unregisterContentObserver(mMediaUriObserver);
        if (mRefreshTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so a status computed after pause is never
            // delivered; clearing the field lets the next onResume start a fresh task.
            mRefreshTask.cancel(true);
            mRefreshTask = null;
        }
    }

    private void refresh() {
        // Events arriving while a task is running are dropped, not queued; the result reflects
        // whatever state the running query reads.
        if (mRefreshTask == null) {
            mRefreshTask = new AsyncTask<Void, Void, SyncStatus>() {
                @Override
                protected SyncStatus doInBackground(Void... params) {
                    return getSyncStatus();
                }

                @Override
                protected void onPostExecute(SyncStatus syncStatus) {
                    // Cleared first so any later event can start a new task.
                    mRefreshTask = null;
                    onSyncStatusGotten(syncStatus);
                    // Stored after the callback, so inside onSyncStatusGotten mCurrentSyncStatus
                    // still holds the previous status.
                    mCurrentSyncStatus = syncStatus;
                }

            }.execute();
        }
    }

    /**
     * Runs on the background thread. Checks are taken in priority order, so the first match wins:
     * e.g. 3 dirty photos, nothing uploading, an active metered network and backup-only-in-wifi on
     * gives NO_WIFI even if the gallery sync switch is off. Dirty counts stay 0 when there is no
     * account.
     */
    protected SyncStatus getSyncStatus() {
        int status;
        int dirtyPhotoCount = 0, dirtyVideoCount = 0;
        SlimGuideChecker.SlimGuideCheckResult slimGuideCheckResult = null;
        if (!SyncUtil.existXiaomiAccount(mActivity)) {
            status = SyncStatus.STATUS_NO_ACCOUNT;
            // The slim-guide result is filled only in the no-account and zero-dirty branches;
            // every other status carries null.
            slimGuideCheckResult = SlimGuideChecker.check(SlimGuideChecker.Strategy.WEAK);
        } else {
            int[] dirtyCount = getDirtyCount();
            dirtyPhotoCount = dirtyCount[0];
            dirtyVideoCount = dirtyCount[1];
            if (dirtyPhotoCount == 0 && dirtyVideoCount == 0) {
                slimGuideCheckResult = SlimGuideChecker.check(SlimGuideChecker.Strategy.WEAK);
                if (slimGuideCheckResult.mNeedSlimGuide) {
                    status = SyncStatus.STATUS_SLIM_GUIDE;
                } else {
                    status = SyncStatus.STATUS_SYNCED;
                }
            } else if (isUploading()) {
                // Any item currently uploading reports syncing before network, switch or space are
                // checked.
                status = SyncStatus.STATUS_DIRTY_SYNCING;
            } else if (!CloudUtils.isActive(GalleryApp.sGetAndroidContext())) {
                if (PreferenceHelper.Sync.getBackupOnlyInWifi()) {
                    status = SyncStatus.STATUS_DIRTY_NO_WIFI;
                } else {
                    status = SyncStatus.STATUS_DIRTY_NO_CONNECTION;
                }
            } else if (NetworkUtils.isActiveNetworkMetered() && PreferenceHelper.Sync.getBackupOnlyInWifi()) {
                status = SyncStatus.STATUS_DIRTY_NO_WIFI;
            } else if (!SyncUtil.isGalleryCloudSyncable(mActivity)) {
                status = SyncStatus.STATUS_SYNC_OFF;
            } else if (SpaceFullHandler.isOwnerSpaceFull()) {
                status = SyncStatus.STATUS_DIRTY_CLOUD_SPACE_FULL;
            } else if (!PreferenceHelper.Sync.getPowerCanSync()) {
                status = SyncStatus.STATUS_DIRTY_LOW_POWER;
            } else {
                status = SyncStatus.STATUS_DIRTY_NORMAL;
            }
        }
        return new SyncStatus(status, dirtyPhotoCount, dirtyVideoCount, slimGuideCheckResult);
    }

    private boolean isUploading() {
        if (UploadStatusController.getInstance().getUploadingItemsCount() > 0) {
            return true;
        }
        return false;
    }

    private int[] getDirtyCount() {
        // group by server type
        final String OWNER_DIRTY_SELECTION = String.format(Locale.US, "(%s) AND (%s = %s OR %s = %s) AND (%s = %s OR %s = %s) GROUP BY %s",
                CloudUtils.SELECTION_OWNER_NEED_SYNC, "serverType",
                1, "serverType",
                2, "localFlag",
                7, "localFlag",
                8, "serverType");
        // group by server type
        final String SHARER_DIRTY_SELECTION = String.format(Locale.US, "(%s = %d OR %s = %d)  GROUP BY %s",
                "localFlag", 7,
                "localFlag", 8,
                "serverType");

        // Index 0 collects rows with serverType 1 and is used as the photo count, index 1
        // everything else as the video count; a null result from either query adds nothing.
        int[] ownerDirtyCount = getDirtyCount(GalleryCloudUtils.CLOUD_URI, OWNER_DIRTY_SELECTION);
        int[] sharerDirtyCount = getDirtyCount(GalleryCloudUtils.SHARE_IMAGE_URI, SHARER_DIRTY_SELECTION);
        int[] dirtyCount = new int[]{0, 0};
        if (ownerDirtyCount != null) {
            dirtyCount[0] += ownerDirtyCount[0];
            dirtyCount[1] += ownerDirtyCount[1];
        }
        if (sharerDirtyCount != null) {
            dirtyCount[0] += sharerDirtyCount[0];
            dirtyCount[1] += sharerDirtyCount[1];
        }
        return dirtyCount;
    }

    private int[] getDirtyCount(Uri uri, String selection) {
        return SafeDBUtil.safeQuery(mActivity, uri,
                new String[]{"count(*)", "serverType"},
                selection, null, null, new SafeDBUtil.QueryHandler<int[]>() {
            @Override
            public int[] handle(Cursor cursor) {
                // Counts are assigned rather than added, relying on the grouping to give one row
                // per serverType; with a null cursor both stay 0.
                int[] dirtyCount = new int[]{0, 0};
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        int serverType = cursor.getInt(1);
                        if (serverType == 1) {
                            dirtyCount[0] = count;
                        } else {
                            dirtyCount[1] = count;
                        }
                    }
                }
                return dirtyCount;
            }
        });
    }

    /**
     * Called on the handler's thread from onPostExecute with the result of getSyncStatus.
     */
    protected abstract void onSyncStatusGotten(SyncStatus status);

    /**
     * Immutable snapshot of one status computation: the status code, the dirty photo and video
     * counts, and an optional slim-guide result.
     */
    protected static class SyncStatus {
        public static final int STATUS_INVALID = -1;
        public static final int STATUS_NO_ACCOUNT = 0;
        public static final int STATUS_SYNC_OFF = 1;
        public static final int STATUS_SYNCED = 2;
        // backup in progress
        public static final int STATUS_DIRTY_SYNCING = 3;
        // change backup strategy to backup without wifi
        public static final int STATUS_DIRTY_NO_WIFI = 4;
        // connection lost and backup anyway
        public static final int STATUS_DIRTY_NO_CONNECTION = 5;
        // battary level low
        public static final int STATUS_DIRTY_LOW_POWER = 6;
        // Cloud space full which need to be cleared.
        public static final int STATUS_DIRTY_CLOUD_SPACE_FULL = 7;
        // Local space low
        public static final int STATUS_DIRTY_LOCAL_SPACE_LOW = 8;
        // Only pending upload in normal state
        public static final int STATUS_DIRTY_NORMAL = 9;

        public static final int STATUS_SLIM_GUIDE = 10;

        protected final int mStatus;
        protected final int mDirtyPhotoCount;
        protected final int mDirtyVideoCount;
        protected final SlimGuideChecker.SlimGuideCheckResult mCheckResult;

        public SyncStatus(int status, int dirtyPhotoCount,
                          int dirtyVideoCount, SlimGuideChecker.SlimGuideCheckResult slimGuideCheckResult) {
            mStatus = status;
            mDirtyPhotoCount = dirtyPhotoCount;
            mDirtyVideoCount = dirtyVideoCount;
            mCheckResult = slimGuideCheckResult;
        }

        /**
         * True only for statuses where a precondition blocks uploading; synced, syncing, normal,
         * slim guide and invalid return false.
         */
        public boolean syncConditionNotMeet() {
            return mStatus == STATUS_NO_ACCOUNT
                    || mStatus == STATUS_SYNC_OFF
                    || mStatus == STATUS_DIRTY_NO_WIFI
                    || mStatus == STATUS_DIRTY_NO_CONNECTION
                    || mStatus == STATUS_DIRTY_LOW_POWER
                    || mStatus == STATUS_DIRTY_CLOUD_SPACE_FULL
                    || mStatus == STATUS_DIRTY_LOCAL_SPACE_LOW;
        }

    }

    /**
     * Both connectivity actions can report the same change, so a refresh runs only when the
     * no-connectivity flag differs from the last one seen.
     */
    private class ConnectionReceiver extends BroadcastReceiver {
        /**
         * Null until the first broadcast, so the first matching broadcast always triggers a
         * refresh.
         */
        private Boolean mLastNoConn;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    || "android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE".equals(intent.getAction())) {
                // A missing extra counts as connected.
                boolean noConn = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                Log.d(TAG, "mLastNoConn: %b, noConn: %b", mLastNoConn, noConn);

                // The null check must come first, because the inequality unboxes mLastNoConn.
                if (mLastNoConn == null || mLastNoConn != noConn) {
                    mLastNoConn = noConn;
                    refresh();
                }
            }
        }
    }

}
