/*
 * Runs queued origin downloads on one worker thread and writes the status of each removed command
 * back to its database record. dispatch starts a new worker only when the current one is missing
 * or stopping. The worker loops: it pulls a batch from mQueue, checks that the batch's account
 * still matches the cached account, downloads the batch and then clears those commands from the
 * executing set. interrupt cancels everything queued and interrupts the worker, which checks its
 * interrupt flag before each batch. mWorkLock guards creation and interruption of mWorker.
 */
package com.miui.gallery.sdk.download;

import android.accounts.Account;

import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.sdk.download.assist.DownloadItem;
import com.miui.gallery.sdk.download.util.DownloadUtil;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.util.Log;

import java.util.ArrayList;
import java.util.List;

public class OriginDownloadExecutor extends AbsDownloadExecutor{
    private static final String TAG = "OriginDownloadExecutor";

    /**
     * Held while reading or replacing mWorker in ensureWork and interrupt.
     */
    private Object mWorkLock = new Object();
    private Thread mWorker;

    public OriginDownloadExecutor(int batchSize, int capacity,
                                  IUriAdapter adapter, IDownloader downloader) {
        super(batchSize, capacity, adapter, downloader);
    }

    @Override
    protected void dispatch() {
        ensureWork();
    }

    private void ensureWork() {
        synchronized (mWorkLock) {
            // A live, uninterrupted worker is reused. A finished worker, or one flagged to stop at
            // its next loop check, is replaced by a new thread.
            if (mWorker == null || !mWorker.isAlive() || mWorker.isInterrupted()) {
                mWorker = new Thread(new OriginJob(), getTag());
                mWorker.start();
            }
        }
    }

    @Override
    public void interrupt() {
        // Queued commands are cancelled first and then the worker is interrupted, so the interrupt
        // check in needContinue ends its loop.
        mQueue.cancelAll();
        synchronized (mWorkLock) {
            if (mWorker != null) {
                mWorker.interrupt();
            }
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onRemoveCommand(DownloadCommand item) {
        super.onRemoveCommand(item);
        // The status is persisted after the base class has processed the removal, using the item's
        // status at that point.
        saveStatusToDB(item.getItem());
    }

    // Maps the item's download status to the status value persisted in the DB
    private void saveStatusToDB(DownloadItem item) {
        int status = item.getStatus();
        // If no database row exists for the item's URI, nothing is persisted.
        DBImage dbCloud = mUriAdapter.getDBItemForUri(item.getUri());
        if (dbCloud != null) {
            // The status is renumbered. For example, STATUS_CANCELLED (1) stores 0 and
            // STATUS_NORMAL (0) stores 1, while INTERRUPT and SUCCESS keep 2 and 3. Any other
            // status matches no case and stores 0.
            int dbStatus = 0;
            switch (status) {
                case Status.STATUS_CANCELLED:
                    dbStatus = 0;
                    break;
                case Status.STATUS_NORMAL:
                    dbStatus = 1;
                    break;
                case Status.STATUS_INTERRUPT:
                    dbStatus = 2;
                    break;
                case Status.STATUS_SUCCESS:
                    dbStatus = 3;
                    break;
            }
            DownloadUtil.persistDownloadStatus(dbCloud, dbStatus);
        }
    }

    private class OriginJob implements Runnable{
        @Override
        public void run() {
            while (needContinue()) {
                List<DownloadCommand> commonList = new ArrayList<>();
                mQueue.pollToExecute(commonList);
                if (commonList.size() > 0) {
                    List<DownloadItem> downloadItems = new ArrayList<>();
                    for (DownloadCommand cloudDownloadCommand : commonList) {
                        downloadItems.add(cloudDownloadCommand.getItem());
                    }
                    // The account comes from the first command only, so the whole batch is
                    // downloaded or dropped on that single check.
                    DownloadCommand downloadCommand = commonList.get(0);
                    Account account = downloadCommand.getAccount();
                    AccountCache.AccountInfo accountInfo= AccountCache.getAccountInfo();
                    if (accountInfo != null && accountInfo.mAccount.equals(account)){
                        Log.i(TAG, "%s execute size %d",this, downloadItems.size());
                            // The finally block clears the batch from the executing set even if
                            // download throws, so those keys do not stay marked as running.
                            try {
                                mDownloader.download(accountInfo.mAccount, accountInfo.mToken, downloadItems, mUriAdapter );
                            } finally {
                                for (DownloadCommand command : commonList) {
                                    mQueue.removeFromExecuting(command.getKey());
                                }
                            }
                    } else {
                        if (accountInfo != null) {
                            Log.e(TAG, "execute: account is changed. old=%s, current=%s", account, accountInfo.mAccount);
                        } else {
                            Log.e(TAG, "execute: account is null");
                        }
                        // On an account mismatch or a missing account, the batch is never
                        // downloaded; its commands are only removed from executing.
                        for (DownloadCommand command : commonList) {
                            mQueue.removeFromExecuting(command.getKey());
                        }
                    }
                }
            }

        }

        private boolean needContinue() {
            if (Thread.currentThread().isInterrupted()) {
                return false;
            } else {
                // Because of short-circuiting, resumeInterruptted is called only when nothing is
                // pending, and a positive result keeps the worker looping.
                return mQueue.getPengdingSize() > 0 || DownloadUtil.resumeInterruptted() > 0;
            }
        }
    }
}
