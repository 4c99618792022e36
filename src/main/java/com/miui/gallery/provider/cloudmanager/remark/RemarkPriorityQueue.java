/*
 * Keeps the in-memory queue of pending remark tasks, each keyed by a media id and backed by
 * database rows through GalleryEntityManager, and hands them out one at a time. One launch-time
 * call to initRemarkForLaunch loads the stored remarks and releases every other public method,
 * since those first block in ensureRemarkInit until that load has finished. New or merged remarks
 * arrive through addRemark, which writes their rows in one transaction and wakes waiting threads.
 * Callers of popNextRunnableRemark take the next remark, run its file work, then call
 * onRemarkFileHandleFinished to delete its row. Under mLock the class keeps the key map, a path
 * index, per-priority counters and a set of paused ids in step, so callers can ask whether a path
 * or media id still has work pending and can pause or resume specific ids.
 */
package com.miui.gallery.provider.cloudmanager.remark;

import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.dao.base.EntityTransaction;
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleRecord;
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleRecorder;
import com.miui.gallery.provider.cloudmanager.mediastore.FavoriteSync;
import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;
import com.miui.gallery.provider.cloudmanager.remark.info.RemarkInfoFactory;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

public class RemarkPriorityQueue {
    /**
     * Shared singleton returned by getInstance; all the state below lives in this one instance.
     */
    public static final RemarkPriorityQueue S_INSTANCE = new RemarkPriorityQueue();
    /**
     * Key of the remark popped by popNextRunnableRemark and not yet finished; 0 means none is
     * executing, which is why getAllRemarkMediaIds only adds it when positive.
     * onRemarkFileHandleFinished sets it back to 0.
     */
    public volatile long mExecutingRemarkCloudId;
    /**
     * Fair lock that guards only the launch-time load; initRemarkForLaunch holds it for the whole
     * load, so ensureRemarkInit callers queue behind it.
     */
    public final ReentrantLock mInitLock = new ReentrantLock(true);
    /**
     * Set to true in the finally block of initRemarkForLaunch and never reset in this class, so
     * ensureRemarkInit stops taking the lock afterwards.
     */
    public final AtomicBoolean mInitFinished = new AtomicBoolean(false);
    /**
     * Signalled when the launch load ends and awaited by ensureRemarkInit.
     */
    public final Condition mRemarkInitCondition = this.mInitLock.newCondition();
    /**
     * Fair lock guarding the maps, the paused ids and the executing key once init is done.
     */
    public final ReentrantLock mLock = new ReentrantLock(true);
    /**
     * Awaited by popNextRunnableRemark when nothing can run; signalled after remarks are added,
     * ids are resumed or the load finishes, so a waiting thread re-checks the queue.
     */
    public final Condition mRemarkExecuteCondition = this.mLock.newCondition();
    /**
     * Pending remarks by key in insertion order; putting a new value for an existing key keeps its
     * original position, so a merged remark keeps its place. A popped remark leaves this map but
     * stays in the path index until it is finished.
     */
    public final LinkedHashMap<Long, IRemarkInfo> mRemarkMap = new LinkedHashMap<>();
    /**
     * Maps each from-path and target-path to the remarks that name it, including the executing
     * one; a set may be left empty after a merge, which isMediaPathUnhandledByRemark treats as no
     * work.
     */
    public final Map<String, Set<IRemarkInfo>> mPathRemarkSetMap = new HashMap();
    /**
     * Keys that popNextRunnableRemark must not start; pause adds to it and resume removes from it.
     */
    public final Set<Long> mPausedRemarkCloudIds = new HashSet();
    /**
     * Number of pending remarks per priority, filled in the enum's declaration order by
     * initRemarkCountMap; findNextRunnableRemark ranks priorities by that order.
     */
    public final Map<RemarkContract.RemarkPriority, AtomicInteger> mUnHandledRemarkCountMap = new LinkedHashMap();

    /**
     * Gives every priority a zero counter up front, so the get(...) calls that adjust counts never
     * meet a missing key.
     */
    public RemarkPriorityQueue() {
        initRemarkCountMap();
    }

    public static RemarkPriorityQueue getInstance() {
        return S_INSTANCE;
    }

    /**
     * Waits for the launch load, then reports whether any remark is still waiting to be popped;
     * the executing one is not counted.
     */
    public boolean hasUnhandledRemark() {
        ensureRemarkInit();
        return !this.mRemarkMap.isEmpty();
    }

    /**
     * Loads the stored remarks at launch while holding mInitLock, merging any whose key is already
     * present through RemarkInfoFactory.updateRemark, and returns the pending count, or 0 when
     * BaseMiscUtil.isValid rejects the list or nothing is pending. Example: three remarks where
     * two share key 7 give a map of two entries, one deleted row (the second key-7 entry), one
     * updated row and a return of 2.
     */
    public long initRemarkForLaunch(List<IRemarkInfo> remarkList) {
        DefaultLogger.i("RemarkPriorityQueue", "initRemark start");
        long start;
        try {
            start = 0;
            this.mInitLock.lock();
            long startTime = System.currentTimeMillis();
            if (BaseMiscUtil.isValid(remarkList)) {
                List<IRemarkInfo> remarkToDeleteList = new ArrayList<>();
                List<IRemarkInfo> remarkToUpdateList = new ArrayList<>();
                for (IRemarkInfo remark : remarkList) {
                    if (remark != null) {
                        // A key seen earlier in this same list, or already present, is merged
                        // instead of added, so duplicates collapse into one entry.
                        IRemarkInfo oldRemark = this.mRemarkMap.get(Long.valueOf(remark.getKey()));
                        if (oldRemark != null) {
                            IRemarkInfo updatedRemark = RemarkInfoFactory.updateRemark(oldRemark, remark);
                            if (updatedRemark != null) {
                                this.mRemarkMap.put(Long.valueOf(oldRemark.getKey()), updatedRemark);
                                // The incoming remark's own row is deleted and the merged remark's
                                // row is updated, so the database also ends with one row per key.
                                remarkToDeleteList.add(remark);
                                remarkToUpdateList.add(updatedRemark);
                                handlePathRemarkMapOnRemarkAdded(oldRemark, updatedRemark);
                                // Moves one count from the old priority to the merged one; when
                                // the merge keeps the priority the two steps cancel out.
                                this.mUnHandledRemarkCountMap.get(oldRemark.getPriority()).decrementAndGet();
                                this.mUnHandledRemarkCountMap.get(updatedRemark.getPriority()).incrementAndGet();
                            } else {
                                // On a failed merge the old entry stays as it was and the incoming
                                // remark's row is left untouched.
                                DefaultLogger.e("RemarkPriorityQueue", "initRemark fail => updatedRemark null");
                            }
                        } else {
                            this.mRemarkMap.put(Long.valueOf(remark.getKey()), remark);
                            handlePathRemarkMapOnRemarkAdded(null, remark);
                            this.mUnHandledRemarkCountMap.get(remark.getPriority()).incrementAndGet();
                        }
                    }
                }
                // Plain additions write nothing here; only merges touch the database.
                if (BaseMiscUtil.isValid(remarkToDeleteList) || BaseMiscUtil.isValid(remarkToUpdateList)) {
                    EntityTransaction transaction = GalleryEntityManager.getInstance().getTransaction();
                    try {
                        transaction.begin();
                        for (IRemarkInfo remarkToDelete : remarkToDeleteList) {
                            GalleryEntityManager.getInstance().delete(remarkToDelete.getEntity());
                        }
                        for (IRemarkInfo remarkToUpdate : remarkToUpdateList) {
                            GalleryEntityManager.getInstance().update(remarkToUpdate.getEntity());
                        }
                    } finally {
                        // Commit and end sit in the finally block, so rows written before an
                        // exception are still committed.
                        transaction.commit();
                        transaction.end();
                    }
                    DefaultLogger.i("RemarkPriorityQueue", "initRemark => update count[%s], delete count[%s]", Integer.valueOf(remarkToUpdateList.size()), Integer.valueOf(remarkToDeleteList.size()));
                }
                // With work present, the executor is notified and any thread blocked in
                // popNextRunnableRemark is woken; signalAll must be called while holding mLock.
                if (!this.mRemarkMap.isEmpty()) {
                    start = this.mRemarkMap.size();
                    RemarkFileExecutor.getInstance().notifyHandleRemark();
                    this.mLock.lock();
                    try {
                        this.mRemarkExecuteCondition.signalAll();
                    } finally {
                        this.mLock.unlock();
                    }
                }
                DefaultLogger.i("RemarkPriorityQueue", "initRemark finish, cost[%s] ms for count[%s]", Long.valueOf(System.currentTimeMillis() - startTime), Long.valueOf(start));
            } else {
                DefaultLogger.w("RemarkPriorityQueue", "initRemarkForLaunch on empty remarkList");
            }
            return start;
        } finally {
            // Runs even when the load throws, so threads blocked in ensureRemarkInit are released;
            // the signal is sent while mInitLock is still held, as Condition requires.
            this.mInitFinished.set(true);
            this.mRemarkInitCondition.signalAll();
            this.mInitLock.unlock();
        }
    }

    /**
     * Marks the given keys paused so popNextRunnableRemark waits instead of starting them, and
     * returns the key now executing, or 0 if none. That key is left out of the paused set because
     * its work has already begun, and returning it tells the caller which remark was not stopped.
     * Example: pausing {5, 9} while 9 runs adds only 5 and returns 9.
     */
    public long pauseRemarkFileHandleByCloudIds(Collection<Long> cloudIds) {
        ensureRemarkInit();
        try {
            DefaultLogger.d("RemarkPriorityQueue", "pauseRemarkFileHandleByCloudIds => (%s)", TextUtils.join(",", cloudIds));
            this.mLock.lock();
            Set<Long> remarkCloudIds = new HashSet<>(cloudIds);
            remarkCloudIds.remove(Long.valueOf(this.mExecutingRemarkCloudId));
            this.mPausedRemarkCloudIds.addAll(remarkCloudIds);
            DefaultLogger.d("RemarkPriorityQueue", "pauseRemarkFileHandleByCloudIds => return remarking cloudId[%s]", Long.valueOf(this.mExecutingRemarkCloudId));
            return this.mExecutingRemarkCloudId;
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Unpauses the keys and wakes the waiting thread so a remark that was held back can be popped
     * on its next call; keys that were never paused are simply not found by removeAll.
     */
    public void resumeRemarkFileHandleByCloudIds(Collection<Long> cloudIds) {
        ensureRemarkInit();
        try {
            DefaultLogger.d("RemarkPriorityQueue", "resumeRemarkFileHandleByCloudIds => (%s)", TextUtils.join(",", cloudIds));
            this.mLock.lock();
            DefaultLogger.d("RemarkPriorityQueue", "resumeRemarkFileHandleByCloudIds => get lock");
            this.mPausedRemarkCloudIds.removeAll(cloudIds);
            DefaultLogger.d("RemarkPriorityQueue", "resumeRemarkFileHandleByCloudIds => holdCount[%s]", Integer.valueOf(this.mLock.getHoldCount()));
            this.mRemarkExecuteCondition.signalAll();
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Returns a new set holding every pending key plus the executing key, if any, so callers see
     * every media id whose remark has not finished.
     */
    public Set<Long> getAllRemarkMediaIds() {
        ensureRemarkInit();
        try {
            this.mLock.lock();
            Set<Long> mediaIds = new HashSet<>(this.mRemarkMap.keySet());
            if (this.mExecutingRemarkCloudId > 0) {
                mediaIds.add(Long.valueOf(this.mExecutingRemarkCloudId));
            }
            return mediaIds;
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * True when any pending or executing remark names this path as its from-path or target-path; a
     * null or empty path returns false without taking the lock.
     */
    public boolean isMediaPathUnhandledByRemark(String path) {
        ensureRemarkInit();
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        try {
            this.mLock.lock();
            Set<IRemarkInfo> set = this.mPathRemarkSetMap.get(path);
            return set != null && !set.isEmpty();
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Takes the chosen remark off the queue and marks it executing, or returns null after waiting,
     * so callers must loop. A null means either nothing was runnable or the chosen remark was
     * paused; either way the thread waited on mRemarkExecuteCondition, which releases mLock until
     * an add, resume or load signal. Only the one chosen remark is checked, so when it is paused
     * the queue waits rather than looking past it.
     */
    public IRemarkInfo popNextRunnableRemark() throws InterruptedException {
        ensureRemarkInit();
        try {
            this.mLock.lock();
            IRemarkInfo remark = findNextRunnableRemark();
            if (remark == null) {
                DefaultLogger.e("RemarkPriorityQueue", "popNextRunnableRemark ==> next runnable remark is null");
                // Runs the favorite sync each time the queue is found empty, before blocking.
                FavoriteSync.doSyncAfterMove();
                this.mRemarkExecuteCondition.await();
                return null;
            } else if (this.mPausedRemarkCloudIds.contains(Long.valueOf(remark.getKey()))) {
                DefaultLogger.w("RemarkPriorityQueue", "block remark file handle by cloudId: " + remark.getKey());
                this.mRemarkExecuteCondition.await();
                return null;
            } else {
                DefaultLogger.d("RemarkPriorityQueue", "popNextRunnableRemark ==> remark[%s] from map", remark.toString());
                // The remark leaves mRemarkMap here but stays in mPathRemarkSetMap and is reported
                // through mExecutingRemarkCloudId until onRemarkFileHandleFinished.
                this.mExecutingRemarkCloudId = remark.getKey();
                this.mRemarkMap.remove(Long.valueOf(remark.getKey()));
                this.mUnHandledRemarkCountMap.get(remark.getPriority()).decrementAndGet();
                return remark;
            }
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Converts the list to an array for handleAddRemark; when BaseMiscUtil.isValid rejects the
     * list, it skips the init wait and the database and only runs the callback.
     */
    public void addRemark(List<IRemarkInfo> remarks, Runnable callback, Consumer<SupportSQLiteDatabase> consumer) {
        if (BaseMiscUtil.isValid(remarks)) {
            handleAddRemark(remarks.toArray(new IRemarkInfo[remarks.size()]), callback, consumer);
        } else if (callback != null) {
            callback.run();
        }
    }

    /**
     * Adds or merges remarks in one database transaction under mLock. The optional consumer runs
     * first on the same database inside that transaction, so its writes share the transaction with
     * the remark rows. The callback runs in the finally block after the lock is released, so it
     * fires even when something throws.
     */
    public final void handleAddRemark(IRemarkInfo[] remarks, Runnable callback, Consumer<SupportSQLiteDatabase> consumer) {
        ensureRemarkInit();
        if (remarks == null || remarks.length == 0) {
            if (callback != null) {
                callback.run();
                return;
            }
            return;
        }
        EntityTransaction transaction = GalleryEntityManager.getInstance().getTransaction();
        try {
            // mLock is taken before the transaction begins and released only after the transaction
            // ends.
            this.mLock.lock();
            transaction.begin();
            if (consumer != null) {
                DefaultLogger.d("RemarkPriorityQueue", "handleAddRemark => run consumer");
                consumer.accept(GalleryEntityManager.getInstance().getDatabase());
            }
            List<IRemarkInfo> addList = new ArrayList<>();
            List<IRemarkInfo> updateList = new ArrayList<>();
            List<FileHandleRecord> recordList = new ArrayList<>();
            DefaultLogger.d("RemarkPriorityQueue", "handleAddRemark => start handle remark, size[%s]", Integer.valueOf(remarks.length));
            for (IRemarkInfo remark : remarks) {
                if (remark != null) {
                    IRemarkInfo oldRemark = this.mRemarkMap.get(Long.valueOf(remark.getKey()));
                    if (oldRemark != null) {
                        // For an existing key two REMARK_UPDATE records are collected, old
                        // from-path to old target-path and old from-path to new target-path; they
                        // are kept even if the merge below fails.
                        String oldFromPath = oldRemark.getFromPath();
                        String oldTargetPath = oldRemark.getTargetPath();
                        FileHandleRecordHelper.HandleType handleType = FileHandleRecordHelper.HandleType.REMARK_UPDATE;
                        recordList.add(new FileHandleRecord(oldFromPath, oldTargetPath, handleType.value(), "RemarkUpdate_MethodType_" + oldRemark.getMethodType()));
                        recordList.add(new FileHandleRecord(oldRemark.getFromPath(), remark.getTargetPath(), handleType.value(), "RemarkUpdate_MethodType_" + remark.getMethodType()));
                        IRemarkInfo updatedRemark = RemarkInfoFactory.updateRemark(oldRemark, remark);
                        if (updatedRemark != null) {
                            this.mUnHandledRemarkCountMap.get(oldRemark.getPriority()).decrementAndGet();
                            this.mUnHandledRemarkCountMap.get(updatedRemark.getPriority()).incrementAndGet();
                            // Putting an existing key keeps its place in the LinkedHashMap, so the
                            // merge does not move the remark to the back of the queue.
                            this.mRemarkMap.put(Long.valueOf(oldRemark.getKey()), updatedRemark);
                            DefaultLogger.d("RemarkPriorityQueue", "addRemark => update remark for mediaId[%s] from %s to %s", Long.valueOf(updatedRemark.getKey()), oldRemark.toString(), updatedRemark.toString());
                            updateList.add(updatedRemark);
                            handlePathRemarkMapOnRemarkAdded(oldRemark, updatedRemark);
                        } else {
                            DefaultLogger.e("RemarkPriorityQueue", "addRemark => update remark for mediaId[%s] failed");
                        }
                    } else {
                        // New remarks are counted and indexed by path now but reach mRemarkMap
                        // only after the insert, once their row id is known.
                        addList.add(remark);
                        this.mUnHandledRemarkCountMap.get(remark.getPriority()).incrementAndGet();
                        DefaultLogger.d("RemarkPriorityQueue", "addRemark => insert remark for mediaId[%s] with %s", Long.valueOf(remark.getKey()), remark.toString());
                        handlePathRemarkMapOnRemarkAdded(null, remark);
                    }
                }
            }
            for (IRemarkInfo info : updateList) {
                GalleryEntityManager.getInstance().update(info.getEntity());
            }
            for (IRemarkInfo addedRemark : addList) {
                // Stores the row id returned by insert on the remark before it becomes visible in
                // the map.
                addedRemark.setDbId(GalleryEntityManager.getInstance().insert(addedRemark.getEntity()));
                this.mRemarkMap.put(Long.valueOf(addedRemark.getKey()), addedRemark);
            }
            transaction.commit();
            // The file-handle records are written only after the commit, then the executor and any
            // waiting thread are woken.
            FileHandleRecorder.getInstance().recordFileHandleBatch(recordList);
            RemarkFileExecutor.getInstance().notifyHandleRemark();
            this.mRemarkExecuteCondition.signalAll();
        } finally {
            transaction.end();
            this.mLock.unlock();
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Keeps the path index in step when a remark is added (oldRemark null) or replaced by a merge.
     * For a merge, the old remark is swapped for the new one under the old from-path, removed from
     * the old target-path set, and the new remark added under the new target-path; the new
     * remark's from-path is not read. Example: old A→B merged into new A→C leaves A:{new}, B:{}
     * and C:{new}. Removal relies on IRemarkInfo equality.
     */
    public final void handlePathRemarkMapOnRemarkAdded(IRemarkInfo oldRemark, IRemarkInfo newRemark) {
        if (newRemark == null) {
            DefaultLogger.e("RemarkPriorityQueue", "handlePathRemarkMapOnRemarkAdded => newRemark is null");
        } else if (oldRemark == null) {
            String fromPath = newRemark.getFromPath();
            String targetPath = newRemark.getTargetPath();
            // Empty paths are skipped, so a remark with no from-path is indexed only under its
            // target-path.
            if (!TextUtils.isEmpty(fromPath)) {
                Set<IRemarkInfo> fromPathRemarkSet = this.mPathRemarkSetMap.get(fromPath);
                if (fromPathRemarkSet == null) {
                    fromPathRemarkSet = new HashSet<>();
                }
                fromPathRemarkSet.add(newRemark);
                // The put is needed when the set was just created; for an existing set it stores
                // the same reference again.
                this.mPathRemarkSetMap.put(fromPath, fromPathRemarkSet);
            }
            if (!TextUtils.isEmpty(targetPath)) {
                Set<IRemarkInfo> targetPathRemarkSet = this.mPathRemarkSetMap.get(targetPath);
                if (targetPathRemarkSet == null) {
                    targetPathRemarkSet = new HashSet<>();
                }
                targetPathRemarkSet.add(newRemark);
                this.mPathRemarkSetMap.put(targetPath, targetPathRemarkSet);
            }
        } else {
            String oldFromPath = oldRemark.getFromPath();
            String oldTargetPath = oldRemark.getTargetPath();
            String newTargetPath = newRemark.getTargetPath();
            if (!TextUtils.isEmpty(oldFromPath)) {
                Set<IRemarkInfo> fromPathRemarkSet = this.mPathRemarkSetMap.get(oldFromPath);
                // A missing set is logged and replaced by a fresh one that then holds only the new
                // remark.
                if (fromPathRemarkSet == null) {
                    fromPathRemarkSet = new HashSet<>();
                    DefaultLogger.e("RemarkPriorityQueue", "handlePathRemarkMapOnRemarkAdded => fromPathRemarkSet is null when update remark");
                }
                fromPathRemarkSet.remove(oldRemark);
                fromPathRemarkSet.add(newRemark);
                this.mPathRemarkSetMap.put(oldFromPath, fromPathRemarkSet);
            }
            if (!TextUtils.isEmpty(oldTargetPath)) {
                Set<IRemarkInfo> oldTargetPathRemarkSet = this.mPathRemarkSetMap.get(oldTargetPath);
                if (oldTargetPathRemarkSet == null) {
                    oldTargetPathRemarkSet = new HashSet<>();
                    DefaultLogger.e("RemarkPriorityQueue", "handlePathRemarkMapOnRemarkAdded => oldTargetPathRemarkSet is null when update remark");
                }
                oldTargetPathRemarkSet.remove(oldRemark);
                // The old target entry is kept even when it becomes empty; if the old and new
                // targets are equal, the next step adds the new remark back.
                this.mPathRemarkSetMap.put(oldTargetPath, oldTargetPathRemarkSet);
            }
            if (!TextUtils.isEmpty(newTargetPath)) {
                Set<IRemarkInfo> newTargetPathRemarkSet = this.mPathRemarkSetMap.get(newTargetPath);
                if (newTargetPathRemarkSet == null) {
                    newTargetPathRemarkSet = new HashSet<>();
                }
                newTargetPathRemarkSet.add(newRemark);
                this.mPathRemarkSetMap.put(newTargetPath, newTargetPathRemarkSet);
            }
        }
    }

    /**
     * Removes a finished remark from the sets of its from-path and target-path, dropping a path
     * key once its set is empty so finished paths leave the index.
     */
    public final void handlePathRemarkMapOnRemarkFinish(IRemarkInfo remarkInfo) {
        if (remarkInfo == null) {
            DefaultLogger.e("RemarkPriorityQueue", "handlePathRemarkMapOnRemarkFinish => remarkInfo is null");
            return;
        }
        String oldFromPath = remarkInfo.getFromPath();
        String oldTargetPath = remarkInfo.getTargetPath();
        if (!TextUtils.isEmpty(oldFromPath)) {
            Set<IRemarkInfo> fromPathRemarkSet = this.mPathRemarkSetMap.get(oldFromPath);
            if (fromPathRemarkSet == null) {
                fromPathRemarkSet = new HashSet<>();
                DefaultLogger.e("RemarkPriorityQueue", "handlePathRemarkMapOnRemarkFinish => fromPathRemarkSet is null when finish remark");
            }
            fromPathRemarkSet.remove(remarkInfo);
            if (fromPathRemarkSet.isEmpty()) {
                this.mPathRemarkSetMap.remove(oldFromPath);
            } else {
                this.mPathRemarkSetMap.put(oldFromPath, fromPathRemarkSet);
            }
        }
        if (!TextUtils.isEmpty(oldTargetPath)) {
            Set<IRemarkInfo> targetPathRemarkSet = this.mPathRemarkSetMap.get(oldTargetPath);
            if (targetPathRemarkSet == null) {
                targetPathRemarkSet = new HashSet<>();
                DefaultLogger.e("RemarkPriorityQueue", "handlePathRemarkMapOnRemarkFinish => targetPathRemarkSet is null when finish remark");
            }
            targetPathRemarkSet.remove(remarkInfo);
            if (targetPathRemarkSet.isEmpty()) {
                this.mPathRemarkSetMap.remove(oldTargetPath);
            } else {
                this.mPathRemarkSetMap.put(oldTargetPath, targetPathRemarkSet);
            }
        }
    }

    /**
     * Called after the file work for a popped remark: clears the executing key, deletes the
     * remark's row and removes it from the path index. It neither waits for init nor signals the
     * waiting thread, and the remark already left mRemarkMap when it was popped.
     */
    public void onRemarkFileHandleFinished(IRemarkInfo remark) {
        try {
            this.mLock.lock();
            this.mExecutingRemarkCloudId = 0L;
            DefaultLogger.d("RemarkPriorityQueue", "onRemarkFileHandleFinished => delete remark mediaId[%s] remarkId[%s] remarkEntityRowId[%s]", Long.valueOf(remark.getKey()), Long.valueOf(remark.getDbId()), Long.valueOf(remark.getEntity().getRowId()));
            GalleryEntityManager.getInstance().delete(remark.getEntity());
            handlePathRemarkMapOnRemarkFinish(remark);
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Called under mLock from popNextRunnableRemark. Picks the first priority, in the counter
     * map's order, whose count is positive, then returns the earliest-inserted pending remark with
     * that priority. Example: counts {P0:0, P1:2, P2:1} select P1. Returns null when every count
     * is zero, or when no pending remark has the picked priority.
     */
    public final IRemarkInfo findNextRunnableRemark() {
        ensureUnHandleRemarkCountMap();
        RemarkContract.RemarkPriority maxPriority = null;
        Iterator<Map.Entry<RemarkContract.RemarkPriority, AtomicInteger>> it = this.mUnHandledRemarkCountMap.entrySet().iterator();
        while (true) {
            if (it.hasNext()) {
                Map.Entry<RemarkContract.RemarkPriority, AtomicInteger> entry = it.next();
                if (entry.getValue().get() > 0) {
                    maxPriority = entry.getKey();
                    break;
                }
            } else {
                break;
            }
        }
        if (maxPriority == null) {
            return null;
        }
        for (IRemarkInfo remark : this.mRemarkMap.values()) {
            if (remark.getPriority() == maxPriority) {
                return remark;
            }
        }
        return null;
    }

    /**
     * Sums all counters and, only if the total differs from the map size, rebuilds them from the
     * map. Example: counters summing to 5 against 4 pending remarks are reset to zero and
     * recounted. The split between priorities is rebuilt only when the totals differ.
     */
    public final void ensureUnHandleRemarkCountMap() {
        int count = 0;
        for (Map.Entry<RemarkContract.RemarkPriority, AtomicInteger> entry : this.mUnHandledRemarkCountMap.entrySet()) {
            count += entry.getValue().get();
        }
        if (count != this.mRemarkMap.size()) {
            DefaultLogger.e("RemarkPriorityQueue", "ensureUnHandleRemarkCountMap => unHandleRemarkCountMap size[%s] not equal remarkMap size[%s], compute again", Integer.valueOf(count), Integer.valueOf(this.mRemarkMap.size()));
            initRemarkCountMap();
            for (IRemarkInfo remark : this.mRemarkMap.values()) {
                this.mUnHandledRemarkCountMap.get(remark.getPriority()).incrementAndGet();
            }
        }
    }

    /**
     * Puts a fresh zero counter for each enum value; on a rebuild, putting existing keys keeps
     * their original order.
     */
    public final void initRemarkCountMap() {
        for (RemarkContract.RemarkPriority priority : RemarkContract.RemarkPriority.values()) {
            this.mUnHandledRemarkCountMap.put(priority, new AtomicInteger(0));
        }
    }

    /**
     * Double-checked wait for the launch load: once mInitFinished is true no lock is taken.
     * Otherwise it locks mInitLock, checks again and awaits the signal once; an interrupt is
     * rethrown as an unchecked RuntimeException.
     */
    public final void ensureRemarkInit() {
        if (!this.mInitFinished.get()) {
            try {
                this.mInitLock.lock();
                if (!this.mInitFinished.get()) {
                    try {
                        DefaultLogger.d("RemarkPriorityQueue", "Remark Init hasn't finished");
                        this.mRemarkInitCondition.await();
                        DefaultLogger.d("RemarkPriorityQueue", "Remark Init finished");
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            } finally {
                this.mInitLock.unlock();
            }
        }
    }
}
