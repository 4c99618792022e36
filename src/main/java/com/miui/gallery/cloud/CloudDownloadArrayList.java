package com.miui.gallery.cloud;

import android.content.Context;
import android.util.Log;

import com.miui.gallery.data.DBImage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Download queue of cloud items of one download type.
 */
public class CloudDownloadArrayList {
    //if downloading is active
    private boolean mActive = true;
    //tag ids of the items waiting to be downloaded
    private LinkedList<String> mNeedDownloadIdList = new LinkedList<String>();
    // items by tag id
    private HashMap<String, RequestCloudItem> mItemHashMap = new HashMap<String, RequestCloudItem>(100);

    // pushed items, downloaded before the others
    private ConcurrentLinkedQueue<DBImage> mPushStringQueue = new ConcurrentLinkedQueue<DBImage>();

    /**
     * Scratch queue used only inside reorderQueue; it is always empty between calls.
     */
    private ConcurrentLinkedQueue<DBImage> mBufferStringQueue = new ConcurrentLinkedQueue<DBImage>();

    // download data type, 1 for micro thumbnails, 2 for thumbnails
    private int mType;

    //for wait and notify queue
    public final ReentrantLock mLock = new ReentrantLock(false);
    /**
     * Signalled by pushCloud and exit to wake a thread blocked in waitp.
     */
    public final Condition mCon = mLock.newCondition();

    CloudDownloadArrayList(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /*
     * add new download to queue
     * @about
     * Use both mNeedDownloadIdList and mItemHashMap to avioding duplicate item in seqential operation.
     */
    public synchronized boolean add(DBImage dbImage) {
        if (!mActive) {
            return false;
        }

        RequestCloudItem item = new RequestCloudItem(dbImage);
        item.downloadType = mType;
        // don't queue the same id twice
        if (!mNeedDownloadIdList.contains(item.dbCloud.getTagId())) {
            mNeedDownloadIdList.add(item.dbCloud.getTagId());
        }
        mItemHashMap.put(item.dbCloud.getTagId(), item);
        return true;
    }

    /*
     * get item from download queue
     * @about
     * should goto the download queque get the item one by one
     */
    public RequestCloudItem getItem(Context context, boolean isTrialOperation, RequestOperationBase downloadOperation) {
        RequestCloudItem curItem = null;
        while (mActive) {
            curItem = getDownloadItem(CloudUtils.isActiveNetworkMetered(context));
            if (curItem == null && isTrialOperation) {
                curItem = null;
                break;
            }

            if (curItem == null) {
                waitp();
            } else {
                if (!downloadOperation.isValidItem(curItem.dbCloud)) {
                    Log.d("CloudDownloadArrayList", "item is invalid, don't break and get next.");
                    continue;
                } else {
                    break;
                }
            }
        }
        return curItem;
    }

    /*
     * whether one file is being downloading.
     */
    public synchronized boolean isFileInDownloading(DBImage dbImage) {
        if (mActive) {
            // Only the thumbnail list (type 2) reports pushed or downloading items; type 1 always
            // answers false.
            if (mType == 2) {
                if (mPushStringQueue.contains(dbImage)) {
                    return true;
                } else {
                    RequestCloudItem item = mItemHashMap.get(dbImage.getTagId());
                    if (item != null) {
                        return item.isDownloading;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /*
     * move the item to head of the mPushStringQueue
     */
    public synchronized void moveCloudToHead(DBImage dbImage) {
        if (mActive && mType == 2) {
            if (mPushStringQueue.contains(dbImage)) {
                reorderQueue(dbImage);
            }
        }
    }

    /*
     * put the item at the head of the push queue, keeping at most 20 items.
     */
    private synchronized void reorderQueue(DBImage dbImage) {
        if (mActive) {
            mBufferStringQueue.addAll(mPushStringQueue);
            mPushStringQueue.clear();
            mPushStringQueue.add(dbImage);
            while (mPushStringQueue.size() < 20 && mBufferStringQueue.size() > 0) {
                if (mPushStringQueue.contains(mBufferStringQueue.peek())) {
                    mBufferStringQueue.remove();
                } else {
                    mPushStringQueue.add(mBufferStringQueue.poll());
                }
            }
            mBufferStringQueue.clear();
        }
    }

    public synchronized void pushCloud(DBImage dbImage) {
        if (mActive) {
            try {
                mLock.lockInterruptibly();
                try {
                    // Micro thumbnails append pushes in arrival order; thumbnails put the newest
                    // push first.
                    if (mType == 1) {
                        mPushStringQueue.add(dbImage);
                    } else if (mType == 2) {
                        reorderQueue(dbImage);
                    }

                    // The item must also be in mItemHashMap, or getDownloadItem skips the pushed
                    // image.
                    add(dbImage);
                    // wake the waiting download thread
                    mCon.signal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                return;
            } finally {
                if (mLock.isHeldByCurrentThread()) {
                    mLock.unlock();
                }
            }
        }
    }

    /*
     * get one download item from download list
     * @about
     * called by getItem()
     */
    public synchronized RequestCloudItem getDownloadItem(boolean isAcitiveNetworkMetered) {
        if (mActive) {
            String cloudTagIdId = null;
            RequestCloudItem ret;
            DBImage cloud = null;
            try {
                cloud = mPushStringQueue.poll();
            } catch (Exception e) {
            }
            while (cloud != null) {
                cloudTagIdId = cloud.getTagId();
                if (!mActive) {
                    return null;
                }
                ret = getItemByCloudTagId(cloudTagIdId);
                if (ret != null) {
                    ret.isDownloading = true;
                    return ret;
                }

                try {
                    cloud = mPushStringQueue.poll();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            if (isAcitiveNetworkMetered) {
                //only pushed items are downloaded on a metered network
                return null;
            }

            // Queued thumbnails also need GallerySyncAdapter.sPowerCanSync; micro thumbnails do
            // not.
            if (mType == 1 ||
                    (mType == 2 && GallerySyncAdapter.sPowerCanSync)) {
                cloudTagIdId = mNeedDownloadIdList.poll();
                while (cloudTagIdId != null) {
                    if (!mActive) {
                        return null;
                    }
                    ret = getItemByCloudTagId(cloudTagIdId);
                    if (ret != null) {
                        ret.isDownloading = true;
                        return ret;
                    } else {
                        cloudTagIdId = mNeedDownloadIdList.poll();
                    }
                }
            }

            Log.v("CloudDownloadArrayList", "return null");
            return null;
        }
        Log.d("CloudDownloadArrayList", "download is not active, return null");
        return null;
    }

    public synchronized void clearPushQueue() {
        mPushStringQueue.clear();
    }

    public synchronized void clear() {
        mPushStringQueue.clear();
        mNeedDownloadIdList.clear();
        mItemHashMap.clear();
        mBufferStringQueue.clear();
    }

    public synchronized RequestCloudItem getItemByCloudTagId(String cloudTagId) {
        RequestCloudItem ret = null;
        if (mItemHashMap.containsKey(cloudTagId)) {
            ret = mItemHashMap.get(cloudTagId);
        }
        return ret;
    }

    public synchronized void removeItemHashMap(String cloudTagId) {
        Log.i("CloudDownloadArrayList", "remove item hash map:" + cloudTagId);
        mItemHashMap.remove(cloudTagId);
        // removeLastOccurrence drops only one copy per call, so this loops until no copy of the id
        // is left.
        boolean ret = mNeedDownloadIdList.removeLastOccurrence(cloudTagId);
        while (ret) {
            ret = mNeedDownloadIdList.removeLastOccurrence(cloudTagId);
        }
    }

    /**
     * Returns after a signal from pushCloud or exit, or after an interrupt, or at once if a push
     * is pending or the list was exited. getItem then checks
     * the queues again.
     */
    private void waitp() {
        try {
            mLock.lockInterruptibly();
            try {
                if (mActive && mPushStringQueue.isEmpty()) {
                    mCon.await();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mLock.isHeldByCurrentThread()) {
                mLock.unlock();
            }
        }
    }

    /**
     * mark if the download is running
     */
    public void setActive(boolean isActive) {
        // Only sets the flag; unlike exit, it wakes no waiting thread.
        mActive = isActive;
    }

    /*
     * stop downloading and wake the waiting thread
     */
    public void exit() {
        // The flag is cleared before signalling, so the woken getItem loop sees it and returns.
        mActive = false;
        try {
            mLock.lockInterruptibly();
            try {
                mCon.signal();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            return;
        } finally {
            if (mLock.isHeldByCurrentThread()) {
                mLock.unlock();
            }
        }
    }
}
