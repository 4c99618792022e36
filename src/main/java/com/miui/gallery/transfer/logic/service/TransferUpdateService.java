/*
 * Background service that polls the transfer state on its own HandlerThread, posts a notification
 * for each state, and stops itself once the transfer is no longer running. Polls are message 2049.
 * onCreate schedules the first one after 15 seconds, start and bind requests trigger one at once,
 * and refreshState reschedules itself. Each poll first checks that the signed-in account matches
 * the stored transfer account, then fetches a TransferInfo and hands it to refreshState. Bound
 * clients read the last stored state through MyBinder.
 */
package com.miui.gallery.transfer.logic.service;

import android.accounts.Account;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.miui.account.AccountHelper;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.service.ServiceBase;
import com.miui.gallery.transfer.logic.notification.TransferNotificationHelper;
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;
import com.miui.gallery.transfer.logic.transfer.TransferInfo;
import com.miui.gallery.transfer.logic.transfer.TransferSyncHelper;
import com.miui.gallery.transfer.logic.transfer.TransferUtils;
import com.miui.gallery.transfer.logic.transfer.request.TransferRequestHelper;
import com.miui.gallery.util.NotificationHelper;
import com.miui.gallery.util.logger.DefaultLogger;

public class TransferUpdateService extends ServiceBase {

    /**
     * Cleared in onDestroy, which is why readers copy it to a local and check for null before use.
     */
    public volatile ServiceHandler mServiceHandler;
    public volatile Looper mServiceLooper;
    /**
     * Last non-null state received. It stays null until the first successful poll.
     */
    public volatile TransferInfo mInfo;
    /**
     * Remaining retries after a null poll result: five retries at 5-second intervals, then the
     * sixth null in a row stops the service.
     */
    public int mReTryTag = 5;

    @Override
    public Notification getNotification() {
        return NotificationHelper.getEmptyNotification(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DefaultLogger.d("TransferUpdateService", "TransferUpdateService onCreate -> ");
        HandlerThread thread = new HandlerThread("TransferUpdateService");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        // The first poll is delayed. A start or bind request that comes in sooner triggers an
        // immediate one.
        mServiceHandler.sendEmptyMessageDelayed(2049, 15000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DefaultLogger.d("TransferUpdateService", "TransferUpdateService onStartCommand -> ");
        super.onStartCommand(intent, flags, startId);
        // Skips adding a poll when one is already queued, so repeated start requests do not stack
        // polls.
        if (!mServiceHandler.hasMessages(2049)) {
            mServiceHandler.sendEmptyMessage(2049);
        }
        // Asks the system to recreate the service if it is killed, which restarts polling through
        // onCreate.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        DefaultLogger.d("TransferUpdateService", "TransferUpdateService onBind -> ");
        mServiceHandler.sendEmptyMessage(2049);
        return new MyBinder();
    }


    public class MyBinder extends Binder implements IService {

        @Override
        public TransferInfo getTransferSyncInfo() {
            return getTransferState();
        }
    }

    public interface IService {
        TransferInfo getTransferSyncInfo();
    }

    public TransferInfo getTransferState() {
        return mInfo;
    }

    /**
     * Runs on the handler thread after each poll. A null result retries or stops, depending on the
     * retry budget. A non-null result resets the budget, refreshes TransferSyncHelper when it is
     * set up, posts the notification, and either schedules the next poll or stops the service.
     */
    public void refreshState(TransferInfo info) {
        DefaultLogger.d("TransferUpdateService", "TransferUpdateService refreshState -> " + info);
        // Local copy so that onDestroy clearing the field partway through cannot cause a null
        // dereference here.
        ServiceHandler handler = mServiceHandler;
        if (handler == null) {
            return;
        }
        if (info == null) {
            if (mReTryTag > 0) {
                handler.sendEmptyMessageDelayed(2049, 5000);
                mReTryTag--;
            } else
                stopSelf();
            return;
        }
        // Any good result restores the full budget, so only consecutive null results count toward
        // stopping.
        mReTryTag = 5;
        this.mInfo = info;

        if (TransferSyncHelper.isInit())
            TransferSyncHelper.getSingleton().refreshTransfer();

        TransferNotificationHelper.sendNotification(this, this.mInfo);

        // Keep polling while the transfer is running or preparing
        if (info.type == 4
                || info.type == 3) {
            // Clears any queued poll first, so exactly one poll is pending after this line.
            handler.removeMessages(2049);
            handler.sendEmptyMessageDelayed(2049, 15000);
        } else {
            DefaultLogger.d("TransferUpdateService", "stopSelf -> ");
            stopSelf();
        }
    }


    @Override
    public void onDestroy() {
        DefaultLogger.d("TransferUpdateService", "TransferUpdateService onDestroy -> ");
        super.onDestroy();
        // Ends the HandlerThread. Clearing the handler afterwards makes later refreshState calls
        // return early.
        mServiceLooper.quit();
        mServiceHandler = null;
    }

    @Override
    public int getNotificationId() {
        // Kept distinct from 115, the id the transfer notifications are posted under.
        return 116;
    }

    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2049) {
                Account account = AccountHelper.getXiaomiAccount(GalleryApp.sGetAndroidContext());
                String accountName = GoogleSyncSPHelper.getTransferAccountName();
                // Treats the state as stale when a transfer account is stored but no account is
                // signed in, or when the signed-in name differs from the stored one. In that case
                // it resets the state and schedules no further poll.
                if ((account == null && !TextUtils.isEmpty(accountName))
                        || (account != null && !TextUtils.equals(account.name, accountName))) {
                    TransferUtils.resetTransferState();
                    return;
                }

                TransferInfo info = TransferRequestHelper.getTransferInfo();
                refreshState(info);
            }
        }
    }

}
