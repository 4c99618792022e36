package com.miui.gallery.sdk.download.executor;

import android.accounts.Account;

import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.sdk.download.DownloadCommand;
import com.miui.gallery.sdk.download.DownloadCommandQueue;
import com.miui.gallery.sdk.download.DownloadEngine;
import com.miui.gallery.sdk.download.assist.DownloadItem;
import com.miui.gallery.sdk.download.downloader.IDownloader;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of the download engine's executors: a command queue of the signed-in account's downloads (a batch at a
 * time, at most capacity pending); the executor dispatches its workers, which download each batch through the
 * downloader that the engine names for the item's type.
 */
public abstract class AbsDownloadExecutor implements DownloadCommandQueue.OnCommandChangedListener {
    protected final DownloadCommandQueue mQueue;

    public AbsDownloadExecutor(int batchSize, int capacity) {
        mQueue = new DownloadCommandQueue(batchSize, capacity, getTag(), this);
    }

    public abstract String getTag();

    public abstract void dispatch();

    public abstract void interrupt();

    /**
     * Queues the item's download for the signed-in account (first when atFirst, which interrupts the executing
     * ones unless the item is among them); without an account nothing is queued.
     */
    public void download(DownloadItem item, boolean atFirst) {
        Account account = AccountCache.getAccount();
        if (account == null) {
            DefaultLogger.e(getTag(), "download: no account");
            return;
        }
        DownloadCommand command = new DownloadCommand(account, item);
        boolean dispatch = false;
        if (atFirst) {
            List<DownloadCommand> list = new ArrayList<>();
            list.add(command);
            if (mQueue.interruptIfNotExecuting(list).size() > 0) {
                interrupt();
                dispatch = true;
            }
        }
        if (mQueue.put(command, atFirst) > 0 || dispatch) {
            DownloadItem.callbackStarted(item);
            dispatch();
        }
    }

    public boolean cancel(DownloadItem item, boolean abandon) {
        return mQueue.cancel(item.getKey(), abandon);
    }

    public boolean contains(DownloadItem item) {
        return mQueue.contains(item.getKey());
    }

    /** The commands grouped by the downloader of their item's type, in their order. */
    public Map<IDownloader, List<DownloadCommand>> classifyCommand(List<DownloadCommand> commands) {
        Map<IDownloader, List<DownloadCommand>> result = new LinkedHashMap<>();
        for (DownloadCommand command : commands) {
            IDownloader downloader = DownloadEngine.getDownloader(command.getItem().getType());
            List<DownloadCommand> list = result.get(downloader);
            if (list == null) {
                list = new ArrayList<>();
                result.put(downloader, list);
            }
            list.add(command);
        }
        return result;
    }

    @Override
    public void onAddCommand(DownloadCommand item) {
    }

    @Override
    public void onRemoveCommand(DownloadCommand item) {
    }
}
