/*
 * Queues downloads and hands them to subclasses: download wraps an item and the cached account in
 * a DownloadCommand, puts it in a DownloadCommandQueue, and calls the subclass's dispatch when the
 * put added it or when putting it first stopped running work. Subclasses supply getTag, dispatch
 * and interrupt. cancel and contains look items up in the queue by key. The executor is the
 * queue's change listener but ignores the events unless a subclass overrides them.
 */
package com.miui.gallery.sdk.download;

import android.accounts.Account;

import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.sdk.download.assist.DownloadItem;
import com.miui.gallery.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbsDownloadExecutor implements DownloadCommandQueue.OnCommandChangedListener {

    protected DownloadCommandQueue mQueue;
    protected IUriAdapter mUriAdapter;
    protected IDownloader mDownloader;

    public AbsDownloadExecutor(int batchSize, int maxSize, IUriAdapter uriAnalyser, IDownloader downloader) {
        // getTag runs here, inside the base constructor, before a subclass's own fields are
        // initialised, so a subclass's getTag must not depend on them.
        mQueue = new DownloadCommandQueue(batchSize, maxSize, getTag(), this);

        mUriAdapter = uriAnalyser;
        mDownloader = downloader;
        // Only the adapter gets a default; the downloader stays null when none is passed.
        ensureFields();
    }

    /**
     * An executor of the download engine: its workers take the downloader of each item's type
     * (classifyCommand), so it has none of its own.
     */
    public AbsDownloadExecutor(int batchSize, int maxSize) {
        this(batchSize, maxSize, null, null);
    }

    private void ensureFields() {
        if (mUriAdapter == null) {
            mUriAdapter = new BaseUriAdapter();
        }
    }

    protected abstract String getTag();

    protected abstract void dispatch();

    public abstract void interrupt();

    protected void download(DownloadItem item, boolean atFirst) {
        Account account = AccountCache.getAccount();
        // Without a cached account the item is dropped with no callback at all.
        if (account == null) {
            Log.e(getTag(), "invoke: no account");
            return;
        }
        DownloadCommand command = new DownloadCommand(account, item);

        boolean dispatch = false;
        // With atFirst, if the item's key is already executing, nothing is interrupted and put
        // skips it, so size is 0 and nothing is dispatched; otherwise every executing command is
        // pulled out of the queue, interrupt() lets the subclass stop them, and dispatch is forced
        // even if put adds nothing.
        if (atFirst) {
            List<DownloadCommand> list = new ArrayList<>();
            list.add(command);
            List<DownloadCommand> interruption = mQueue.interruptIfNotExecuting(list);
            if (interruption.size() > 0) {
                interrupt();
                dispatch = true;
            }
        }
        int size = mQueue.put(command, atFirst);
        // callbackStarted fires only when a dispatch follows, so a skipped item gets no started
        // callback.
        if (size > 0 || dispatch) {
            DownloadItem.callbackStarted(item);
            dispatch();
        }
    }

    protected boolean cancel(DownloadItem item, boolean abandon) {
        return mQueue.cancel(item.getKey(), abandon);
    }

    protected boolean contains(DownloadItem item) {
        return mQueue.contains(item.getKey());
    }

    /** The commands grouped by the downloader of their item's type, in their order. */
    public Map<com.miui.gallery.sdk.download.downloader.IDownloader, List<DownloadCommand>> classifyCommand(
            List<DownloadCommand> commands) {
        Map<com.miui.gallery.sdk.download.downloader.IDownloader, List<DownloadCommand>> result = new LinkedHashMap<>();
        // If commands c1, c2, c3 have types whose downloaders are dA, dB, dA, the result is {dA:
        // [c1, c3], dB: [c2]}, with downloaders in first-seen order.
        for (DownloadCommand command : commands) {
            com.miui.gallery.sdk.download.downloader.IDownloader downloader =
                    DownloadEngine.getDownloader(command.getItem().getType());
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
        // pass
    }

    @Override
    public void onRemoveCommand(DownloadCommand item) {
        // pass
    }
}
