/*
 * Tracks download commands in two stages under one read-write lock: pending commands in a
 * CommandQueue, and executing ones in a map keyed by item key. put adds the commands whose key is
 * not executing, pollToExecute moves up to a batch of pending ones into the executing map, and
 * removeFromExecuting drops one when its work ends. cancel, cancelAll, interrupt and
 * interruptIfNotExecuting pull commands out of one or both stages and mark or call back their
 * items. The listener hears commands added and removed.
 */
package com.miui.gallery.sdk.download;

import android.os.SystemClock;

import com.miui.gallery.cloud.thread.CommandQueue;
import com.miui.gallery.sdk.download.assist.DownloadItem;
import com.miui.gallery.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DownloadCommandQueue {

    /**
     * Queries take the read lock and changes take the write lock; the lock is reentrant, so cancel
     * can call put while it already holds the write lock.
     */
    private final ReadWriteLock mLock = new ReentrantReadWriteLock();

    private final CommandQueue<DownloadCommand> mPendings;
    /**
     * While a key is in this map, put leaves any command with that key out of the pending queue.
     */
    private final Map<String, DownloadCommand> mExecutings;
    private final OnCommandChangedListener mListener;
    private final String mTag;
    private final int mAllowBatchMax;

    /**
     * Forwards CommandQueue's add and remove events to the listener given to the constructor,
     * which may be null.
     */
    private CommandQueue.OnQueueChangedListener<DownloadCommand> mQueueListener = new CommandQueue.OnQueueChangedListener<DownloadCommand>() {
        @Override
        public void onAdd(DownloadCommand item) {
            onAddCommand(item);
        }

        @Override
        public void onRemove(DownloadCommand item) {
            onRemoveCommand(item);
        }
    };

    public DownloadCommandQueue(int allowBatchMax, int maxSize, String tag, OnCommandChangedListener listener) {
        mPendings = new CommandQueue<>(1, maxSize);
        mExecutings = new HashMap<>();

        mAllowBatchMax = allowBatchMax;
        mListener = listener;
        mTag = tag;
    }

    public int getBatchSize() {
        return mAllowBatchMax;
    }

    void onAddCommand(DownloadCommand item) {
        if (mListener != null) {
            mListener.onAddCommand(item);
        }
    }

    void onRemoveCommand(DownloadCommand item) {
        if (mListener != null) {
            mListener.onRemoveCommand(item);
        }
    }

    /**
     * Both sizes are read under one read lock, so the sum reflects a single moment.
     */
    public int getAllCommandCount() {
        lock(false);
        try {
            return mPendings.size() + mExecutings.size();
        } finally {
            unlock(false);
        }
    }

    public int getPengdingSize() {
        lock(false);
        try {
            return mPendings.size();
        } finally {
            unlock(false);
        }
    }

    /**
     * Returns the same count as getPengdingSize.
     */
    public int getPendingSize() {
        return getPengdingSize();
    }

    /** Takes at most a batch of pending commands to execute (none when nothing is pending). */
    public List<DownloadCommand> pollToExecute() {
        List<DownloadCommand> out = new ArrayList<>();
        pollToExecute(out);
        return out;
    }

    /**
     * Drops the pending commands (the executing ones run on): each is cancelled and its listener hears it. Returns
     * the dropped commands.
     */
    public List<DownloadCommand> interrupt() {
        List<DownloadCommand> result = new ArrayList<>();
        lock(true);
        try {
            // The pending commands are copied before clear, so the loop below can still reach each
            // dropped item.
            Collection<DownloadCommand> pendings = mPendings.values();
            if (pendings != null) {
                result.addAll(pendings);
            }
            mPendings.clear();
            for (DownloadCommand cmd : result) {
                DownloadItem.callbackCancel(cmd.getItem());
                onRemoveCommand(cmd);
            }
        } finally {
            unlock(true);
        }
        return result;
    }

    public int put(DownloadCommand command, boolean interruptionFirst) {
        return put(Arrays.asList(command), interruptionFirst);
    }

    // returns add count
    public int put(List<DownloadCommand> commands, boolean interruptionFirst) {
        int add;
        lock(true);
        try {
            long now = SystemClock.uptimeMillis();

            List<DownloadCommand> puts = new ArrayList<>();
            // Example: with keys a and b given while b is executing, only a is offered to the
            // pending queue, so the count returned is at most 1.
            for (DownloadCommand cmd : commands) {
                if (!mExecutings.containsKey(cmd.getKey())) {
                    puts.add(cmd);
                }
            }
            if (interruptionFirst) {
                add = mPendings.putAtFrist(puts, now, mQueueListener);
            } else {
                add = mPendings.putAtLast(puts, now, mQueueListener);
            }
            Log.d(mTag, "put: add count=%d, atFirst=%s", add, interruptionFirst);
        } finally {
            unlock(true);
        }
        return add;
    }

    public void removeFromExecuting(String key) {
        lock(true);
        try {
            DownloadCommand cmd = mExecutings.remove(key);
            if (cmd != null) {
                onRemoveCommand(cmd);
            }
        } finally {
            unlock(true);
        }
    }

    /**
     * Returns 0 when commands were taken; otherwise it returns the minimum delay the pending queue
     * reports for the current uptime.
     */
    public long pollToExecute(List<DownloadCommand> out) {
        long delay;
        lock(true);
        try {
            long now = SystemClock.uptimeMillis();
            mPendings.poll(out, mAllowBatchMax, now);

            if (!out.isEmpty()) {
                delay = 0;
                // Each polled command enters the executing map, so later puts of its key are
                // skipped until removeFromExecuting, a cancel or an interrupt removes it.
                for (DownloadCommand cmd : out) {
                    mExecutings.put(cmd.getKey(), cmd);
                }
            } else {
                delay = mPendings.getMinDelay(now);
            }
            Log.d(mTag, "pollToExecute: remove count=%d, remain count=%d", out.size(), mPendings.size());
        } finally {
            unlock(true);
        }
        return delay;
    }

    /**
     * Searches pending before executing and returns whether the key was found. The item gets
     * compareAnsSetStatus(0, 1). If it was executing, its entry is already removed when the copy
     * is put, so put accepts the copy. With abandon, the item gets its cancel callback instead.
     */
    public boolean cancel(String key, boolean abandon) {
        boolean canceled;
        lock(true);
        try {
            DownloadCommand cmd = mPendings.remove(key);
            if (cmd == null) {
                cmd = mExecutings.remove(key);
            }
            if (cmd != null) {
                cmd.getItem().compareAnsSetStatus(0, 1);
                if (!abandon) {
                    put(new DownloadCommand(cmd), false); // 不放弃时以新命令重新放回pending队列末尾
                } else {
                    DownloadItem.callbackCancel(cmd.getItem());
                }
            }
            canceled = cmd != null;
        } finally {
            unlock(true);
        }
        return canceled;
    }

    public boolean contains(String key) {
        lock(false);
        try {
            return mPendings.get(key) != null || mExecutings.get(key) != null;
        } finally {
            unlock(false);
        }
    }

    /**
     * Collects executing commands, then pending ones, empties both stages, then gives each item
     * compareAnsSetStatus(0, 1) and its cancel callback; the list keeps that order.
     */
    public List<DownloadCommand> cancelAll() {
        List<DownloadCommand> result;
        lock(true);
        try {
            result = new ArrayList<>();
            Collection<DownloadCommand> executings = mExecutings.values();
            if (executings != null) {
                for (DownloadCommand cmd : executings) {
                    result.add(cmd);
                }
            }
            mExecutings.clear();

            Collection<DownloadCommand> pengdings = mPendings.values();
            if (pengdings != null) {
                for (DownloadCommand cmd : pengdings) {
                    result.add(cmd);
                }
            }
            mPendings.clear();

            for (DownloadCommand cmd : result) {
                cmd.getItem().compareAnsSetStatus(0, 1);
                DownloadItem.callbackCancel(cmd.getItem());
            }
        } finally {
            unlock(true);
        }
        return result;
    }


    // 若给定命令均未在执行, 则中断所有正在执行的命令并返回它们
    public List<DownloadCommand> interruptIfNotExecuting(List<DownloadCommand> commands) {
        Log.d(mTag, "interruptExecuting: executing count=%d", mExecutings.size());

        List<DownloadCommand> res;
        lock(true);
        try {
            res = new ArrayList<>();
            // Example: with x and y executing, a given list [z] returns [x, y] and empties the
            // map, while [x] returns an empty list and changes nothing. Pending commands are never
            // touched here.
            for (DownloadCommand cmd : commands) {
                if (mExecutings.containsKey(cmd.getKey())) {
                    return res;
                }
            }
            for (DownloadCommand cmd : mExecutings.values()) {
                // Each interrupted item gets compareAnsSetStatus(0, 2), where cancel uses (0, 1).
                cmd.getItem().compareAnsSetStatus(0, 2);
                onRemoveCommand(cmd);
                res.add(cmd);
            }
            mExecutings.clear();
        } finally {
            unlock(true);
        }
        return res;
    }

    /**
     * Every caller pairs this with unlock in a finally block, passing the same flag.
     */
    private void lock(boolean isWriteAction) {
        if (isWriteAction) {
            mLock.writeLock().lock();
        } else {
            mLock.readLock().lock();
        }
    }

    private void unlock(boolean isWriteAction) {
        if (isWriteAction) {
            mLock.writeLock().unlock();
        } else {
            mLock.readLock().unlock();
        }
    }

    /**
     * The queue's own calls to this listener are made while it holds its write lock.
     */
    public interface OnCommandChangedListener {
        void onAddCommand(DownloadCommand item);

        void onRemoveCommand(DownloadCommand item);
    }

}
