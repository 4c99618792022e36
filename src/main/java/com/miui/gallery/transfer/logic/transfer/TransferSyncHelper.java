package com.miui.gallery.transfer.logic.transfer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.transfer.GoogleSyncHelper;
import com.miui.gallery.transfer.GoogleSyncUtils;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.transfer.logic.notification.TransferNotificationHelper;
import com.miui.gallery.transfer.logic.service.TransferUpdateService;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.transfer.logic.transfer.request.TransferRequestHelper;
import com.miui.gallery.transfer.logic_v2.upload.UploaderDataUtils;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide holder of the current transfer state. It fans state changes out to listeners on the
 * main thread and keeps TransferUpdateService bound only while the state is TRANSFERRING.
 */
public class TransferSyncHelper {
    public static volatile TransferSyncHelper singleton;
    public static final Object sLock = new Object();
    public final Set<TransferSyncChangeListener> mObservers = new HashSet();
    public TransferUpdateService.IService mTransferBinder;
    public TransferServiceConnection mTransferSC;
    public boolean mIsDestroy = false;
    /**
     * How long, in milliseconds, a temporary status (mTempInfo) overrides the real one, measured
     * from mTempInfoTime.
     */
    public int mTempStatusDisplayTime = 8000;
    public TransferInfo mTempInfo = null;
    public TransferInfo mTransferInfo = new TransferInfo();
    public long mTempInfoTime = 0;
    /**
     * All refresh work runs on the shared worker looper, so building and applying state happens on
     * one thread.
     */
    public final Handler mHandler = new Handler(ThreadManager.getWorkThreadLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // Runs the message first and checks for destroy afterwards. Any message that arrives
            // after destroy(), including the one destroy() posts itself, unbinds the service and
            // drops every queued refresh.
            super.dispatchMessage(msg);
            if (TransferSyncHelper.this.mIsDestroy) {
                TransferSyncHelper.this.unbindService();
                TransferSyncHelper.this.mHandler.removeCallbacksAndMessages(null);
                return;
            }
            DefaultLogger.d("TransferSyncHelper", "TransferSyncHelper dispatchMessage->[" + msg.what + "]");
            switch (msg.what) {
                case 512:
                    // When the account check reports a change, stored transfer preferences and the
                    // in-memory state are reset before a new state is built.
                    GoogleSyncUtils.checkAccountChange(changed -> {
                        TransferUtils.resetTransferState();
                        TransferSyncHelper.this.mTransferInfo = new TransferInfo();
                    });
                    TransferInfo syncBean = TransferSyncHelper.this.buildSyncBean();
                    DefaultLogger.d("TransferSyncHelper", "buildSyncBean ->" + syncBean);
                    TransferSyncHelper.this.refreshSyncInfo(syncBean);
                    return;
                case 513:
                    if (GoogleSyncSPHelper.getOldTransferType() == 7) {
                        TransferSyncHelper.this.refreshSyncInfo(new TransferInfo(7));
                        return;
                    } else if (TransferSyncHelper.this.mTransferInfo != null && TransferSyncHelper.this.mTransferInfo.type != 153) {
                        TransferInfo transferInfo = TransferSyncHelper.this.buildTransferInfo();
                        if (transferInfo != null) {
                            TransferSyncHelper.this.refreshSyncInfo(transferInfo);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                case 514:
                    GoogleBackupHelper.getSingleton().getBackupStatus(null);
                    return;
                default:
                    return;
            }
        }
    };

    public interface TransferSyncChangeListener {
        void onTransferSyncChanged(TransferInfo transferInfo);
    }

    public static TransferSyncHelper getSingleton() {
        if (singleton == null) {
            synchronized (TransferSyncHelper.class) {
                if (singleton == null) {
                    singleton = new TransferSyncHelper();
                }
            }
        }
        return singleton;
    }

    public static boolean isInit() {
        return singleton != null;
    }

    public void refreshTransfer() {
        this.mHandler.sendEmptyMessage(513);
    }

    /**
     * Each check ends the chain in this order. Outside international builds, or while the cloud
     * service is not offline, the result is MI_CLOUD_ENABLE. Without a logged-in user, an ended
     * transfer service or no used cloud quota, the result is COMPLETED with the matching reason
     * saved. Otherwise the live transfer state is used.
     */
    public final TransferInfo buildSyncBean() {
        TransferInfo transferInfo = new TransferInfo();
        if (!BaseBuildUtil.isInternational()) {
            DefaultLogger.d("TransferSyncHelper", "STEP 1 ->isInternational -> false");
            transferInfo.type = 153;
            return transferInfo;
        } else if (!GoogleSyncHelper.getInstance().isCloudServiceOffLine()) {
            transferInfo.type = 153;
            return transferInfo;
        } else {
            DefaultLogger.d("TransferSyncHelper", "STEP 2.1 -> " + transferInfo);
            if (!GoogleSyncUtils.isMiUserLogin()) {
                DefaultLogger.d("TransferSyncHelper", "STEP 2.2 -> isMiUserLogin -> false");
                GoogleSyncSPHelper.saveTransferCompletionReason("NOT_LOGGED");
                transferInfo.type = 7;
                return transferInfo;
            }
            DefaultLogger.d("TransferSyncHelper", "STEP 3.1 ->" + transferInfo);
            if (transferInfo.type == 7) {
                StringBuilder sb = new StringBuilder();
                sb.append("STEP 3.1 -> getOldTransferType -> COMPLETED -> ");
                sb.append(GoogleSyncSPHelper.getTransferCompletionReason());
                DefaultLogger.d("TransferSyncHelper", sb.toString());
                if (GoogleSyncHelper.getInstance().isTransferServiceOff() && GoogleSyncSPHelper.getIsUseDownloadService()) {
                    GoogleSyncSPHelper.saveRestBannerMsg();
                }
                return transferInfo;
            }
            DefaultLogger.d("TransferSyncHelper", "STEP 3.2 ->enableType -> " + transferInfo.type);
            if (transferInfo.type != 7 && GoogleSyncHelper.getInstance().isTransferServiceOff()) {
                if (transferInfo.type != 153) {
                    GoogleSyncSPHelper.putCloudControlCondition(1);
                }
                GoogleSyncSPHelper.saveTransferCompletionReason("MIGRATION_SERVICE_END");
                transferInfo.type = 7;
                GoogleSyncSPHelper.setIsServiceOfflineAndNotMigrated(true);
                return transferInfo;
            } else if (transferInfo.type != 7 && !GoogleSyncHelper.getInstance().isMiCloudUsedQuota()) {
                GoogleSyncSPHelper.saveTransferCompletionReason("CLOUD_NO_DATA");
                transferInfo.type = 7;
                return transferInfo;
            } else {
                DefaultLogger.d("TransferSyncHelper", "STEP 3.3 ->" + transferInfo);
                TransferInfo buildTransferInfo = buildTransferInfo();
                DefaultLogger.d("TransferSyncHelper", "STEP 4 ->" + buildTransferInfo);
                // A null live state falls back to a default TransferInfo, so this method never
                // returns null.
                if (buildTransferInfo == null) {
                    return new TransferInfo();
                }
                if (buildTransferInfo.type == 7) {
                    DefaultLogger.d("TransferSyncHelper", "transfer complete reason: " + GoogleSyncSPHelper.getTransferCompletionReason());
                }
                DefaultLogger.d("TransferSyncHelper", "STEP 6 ->" + buildTransferInfo);
                return buildTransferInfo;
            }
        }
    }

    public final TransferInfo buildTransferInfo() {
        TransferInfo transferInfo;
        TransferUpdateService.IService transferBinder;
        DefaultLogger.d("TransferSyncHelper", "buildTransferInfo -> ");
        // Prefer the bound service's state, fall back to a direct request
        if (this.mTransferSC == null || (transferBinder = this.mTransferBinder) == null) {
            transferInfo = null;
        } else {
            transferInfo = transferBinder.getTransferSyncInfo();
        }
        if (transferInfo == null) {
            transferInfo = TransferRequestHelper.getTransferInfo();
            // A notification is sent each time the request fallback is used.
            TransferNotificationHelper.sendNotification(GalleryApp.sGetAndroidContext(), transferInfo);
        }
        DefaultLogger.d("TransferSyncHelper", "buildTransferInfo -> ret -> " + transferInfo);
        // Use of the transfer service is recorded once, the first time a state other than
        // NOT_STARTED (2) is seen.
        if (!GoogleSyncSPHelper.containsUserTransfer() && transferInfo != null && transferInfo.type != 2) {
            GoogleSyncSPHelper.saveUseTransferService(true);
        }
        return transferInfo;
    }

    public synchronized void refreshSyncInfo(TransferInfo transferInfo) {
        if (transferInfo == null) {
            return;
        }
        // Works on a new instance, so the cloud figures filled in by disposeCurrentInfo are never
        // written into the caller's object.
        transferInfo = new TransferInfo(transferInfo);
        DefaultLogger.d("TransferSyncHelper", "info -> [" + transferInfo.hashCode() + "][" + transferInfo + "]");
        // A temporary status replaces the real one while its display time lasts
        if (this.mTempInfo != null && Math.abs(System.currentTimeMillis() - this.mTempInfoTime) < this.mTempStatusDisplayTime) {
            DefaultLogger.d("TransferSyncHelper", "show TransferTempInfo state -> " + TransferUtils.getTransferType(this.mTempInfo.type));
            transferInfo = this.mTempInfo;
        }
        // Order matters. disposeMiCloud must run before disposeSP, because it detects the switch
        // to COMPLETED by comparing against the stored type that disposeSP then overwrites.
        disposeCurrentInfo(transferInfo);
        disposeObserver(transferInfo);
        disposeService(transferInfo);
        disposeMiCloud(transferInfo);
        disposeSP(transferInfo);
        // PREPARING, TRANSFERRING, PAUSING and UNBINDING states are polled again after 15 s if no
        // poll is pending. While a temporary status exists, polling happens every 5 s so the
        // display can end on time.
        if ((TransferUtils.needHeartbeatRequest(transferInfo.type) && !this.mHandler.hasMessages(513)) || this.mTempInfo != null) {
            this.mHandler.sendEmptyMessageDelayed(513, this.mTempInfo != null ? 5000L : 15000L);
        }
        TransferInfo tempInfo = this.mTempInfo;
        // The temporary status is never stored as the real state, so the real state is what
        // remains once it expires.
        if (transferInfo != tempInfo) {
            this.mTransferInfo = transferInfo;
        }
        if (tempInfo != null && Math.abs(System.currentTimeMillis() - this.mTempInfoTime) > this.mTempStatusDisplayTime) {
            DefaultLogger.d("TransferSyncHelper", "clear TransferTempInfo state -> ");
            this.mTempInfo = null;
            this.mTempInfoTime = 0L;
        }
    }

    /**
     * A cloudDataSize of 0 counts as "no figures". For example, new info with size 0 after a
     * previous size of 1200 inherits 1200 along with the old image and video counts.
     */
    public final void disposeCurrentInfo(TransferInfo transferInfo) {
        if (this.mTransferInfo == null) {
            return;
        }
        // Keep the last known cloud data statistics when the new info has none
        if (transferInfo.cloudDataSize == 0 && this.mTransferInfo.cloudDataSize != 0) {
            transferInfo.cloudDataSize = this.mTransferInfo.cloudDataSize;
            transferInfo.cloudImageNum = this.mTransferInfo.cloudImageNum;
            transferInfo.cloudVideoNum = this.mTransferInfo.cloudVideoNum;
        }
    }

    public final void disposeMiCloud(TransferInfo transferInfo) {
        if (GoogleSyncSPHelper.getOldTransferType() != 7 && transferInfo.type == 7) {
            DefaultLogger.w("TransferSyncHelper", "cleanUpLocalThumbnails");
            if (GoogleSyncUtils.isMiCloudAutoBackup()) {
                UploaderDataUtils.clearData();
            }
        }
    }

    public final void disposeObserver(TransferInfo transferInfo) {
        DefaultLogger.d("TransferSyncHelper", "mTransferInfo[" + this.mTransferInfo + "],info[" + transferInfo + "]");
        if (transferInfo == null) {
            return;
        }
        notifyAllSyncBeanChanged(transferInfo);
    }

    /**
     * Once the stored type is COMPLETED it is never overwritten here; only resetSPValue sets it
     * back to 153. A new type is saved only when it differs from both the stored and the in-memory
     * type.
     */
    public final void disposeSP(TransferInfo transferInfo) {
        if (transferInfo == null) {
            return;
        }
        int oldTransferType = GoogleSyncSPHelper.getOldTransferType();
        if (oldTransferType != 7 && oldTransferType != transferInfo.type) {
            TransferInfo currentInfo = this.mTransferInfo;
            if (currentInfo == null || transferInfo.type != currentInfo.type) {
                GoogleSyncSPHelper.saveTransferType(transferInfo.type);
                // Entering SUSPEND stamps the recover dialog time. Any other saved type clears it
                // to 0.
                if (transferInfo.type == 6) {
                    GoogleSyncSPHelper.saveRecoverDialogLastTime(System.currentTimeMillis());
                } else {
                    GoogleSyncSPHelper.saveRecoverDialogLastTime(0L);
                }
            }
        }
    }

    public final void disposeService(TransferInfo transferInfo) {
        if (transferInfo == null) {
            return;
        }
        // The service stays bound only while TRANSFERRING. If a connection and binder already
        // exist, a second bind is skipped.
        if (transferInfo.type == 4) {
            if (this.mTransferSC != null && this.mTransferBinder != null) {
                return;
            }
            bindStartService();
        } else if (this.mTransferBinder == null) {
        } else {
            unbindService();
        }
    }

    public TransferInfo getTransferInfo() {
        return this.mTransferInfo;
    }

    public static int getDefaultTransferType() {
        return GoogleSyncSPHelper.getOldTransferType();
    }

    public static boolean isGlobalCloudEnable() {
        return GoogleBackupHelper.getSingleton().isBackupOpen();
    }

    public void bindStartService() {
        Intent intent = new Intent(GalleryApp.sGetAndroidContext(), TransferUpdateService.class);
        this.mTransferSC = new TransferServiceConnection();
        // Starting before binding keeps the service running after unbindService.
        GalleryApp.sGetAndroidContext().startService(intent);
        GalleryApp.sGetAndroidContext().bindService(intent, this.mTransferSC, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        if (this.mTransferSC != null) {
            GalleryApp.sGetAndroidContext().unbindService(this.mTransferSC);
            this.mTransferSC = null;
            this.mTransferBinder = null;
        }
    }

    public class TransferServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
            // The cast expects the service to return its IService binder from onBind.
            TransferSyncHelper.this.mTransferBinder = (TransferUpdateService.IService) ibinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            TransferSyncHelper.this.mTransferBinder = null;
            // Clearing both fields lets the next TRANSFERRING state bind again.
            TransferSyncHelper.this.mTransferSC = null;
        }
    }

    /**
     * Registering clears the destroyed flag, so the helper works again after a previous destroy().
     * With notifyCurrentState set, only a newly added listener gets the current state, and it is read when the
     * posted task runs.
     */
    public void registerObserver(TransferSyncChangeListener transferSyncChangeListener, boolean notifyCurrentState) {
        this.mIsDestroy = false;
        synchronized (sLock) {
            if (this.mObservers.add(transferSyncChangeListener) && this.mTransferInfo != null && notifyCurrentState) {
                ThreadManager.getMainHandler().post(() -> transferSyncChangeListener.onTransferSyncChanged(this.mTransferInfo));
            }
        }
    }

    public void unregisterObserver(TransferSyncChangeListener transferSyncChangeListener) {
        synchronized (sLock) {
            this.mObservers.remove(transferSyncChangeListener);
            // Removing the last listener tears the helper down.
            if (this.mObservers.isEmpty()) {
                destroy();
            }
        }
    }

    /**
     * Listeners are called on the main thread while sLock is held. A listener must not register or
     * unregister from inside the callback, because that changes the set during iteration.
     */
    public final void notifyAllSyncBeanChanged(TransferInfo transferInfo) {
        if (this.mObservers.isEmpty()) {
            return;
        }
        ThreadManager.getMainHandler().post(() -> {
            synchronized (sLock) {
                for (TransferSyncChangeListener transferSyncChangeListener : this.mObservers) {
                    transferSyncChangeListener.onTransferSyncChanged(transferInfo);
                }
            }
        });
    }

    public final void clearAllObserver() {
        synchronized (sLock) {
            this.mObservers.clear();
        }
    }

    public void destroy() {
        if (!this.mIsDestroy) {
            this.mIsDestroy = true;
            clearAllObserver();
            // Message 665 has no case in the switch. Any message makes the worker thread run the
            // teardown branch in dispatchMessage.
            this.mHandler.sendEmptyMessage(665);
        }
    }
}
