/*
 * Turns any non-empty batch of persist events into a throttled recount of trash items on a
 * dedicated handler thread. postIfNeedUpdateTrashCount collapses pending requests into one
 * message, delayed so that queries run at most about once per second. The handler compares the new
 * count with the last one. Only when the count changes does it post a trash count event and
 * refresh the pinned trash card. The thread, the handler and the last check time are static and
 * shared by all instances.
 */
package com.miui.gallery.bus.persist.observer.collection;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.bus.foreground.custom.MoreUpdatePinEvent;
import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.bus.persist.event.PinPersistEvent;
import com.miui.gallery.bus.persist.observer.base.BaseCollectionModulePersistObserver;
import com.miui.gallery.trash.TrashQueryModelImpl;
import com.miui.gallery.ui.pinned.model.PinnedCollections;
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Collections;
import java.util.List;

public class TrashPersistObserver extends BaseCollectionModulePersistObserver {

    /**
     * Started in the static initializer before its looper is passed to the handler, because
     * getLooper needs a started thread.
     */
    public static final HandlerThread mTrashQueryHandlerThread = new HandlerThread("TrashPersistObserver");

    @SuppressLint("HandlerLeak")
    public static class TrashPersistQueryHandler extends Handler {

        public final TrashQueryModelImpl mTrashQueryModel;

        /**
         * Read and written only in handleMessage on the handler thread. It starts at -1, so the
         * first query posts an update unless that query also returns -1.
         */
        public long mTrashCountSinceLastUpdate = -1L;

        public TrashPersistQueryHandler(Looper looper) {
            super(looper);
            mTrashQueryModel = new TrashQueryModelImpl();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Recorded before the query, so postIfNeedUpdateTrashCount measures its
                    // one-second spacing from the start of this check.
                    mTrashLashCheckTime = SystemClock.elapsedRealtime();
                    long newTrashCount = mTrashQueryModel.queryTrashCount();
                    if (mTrashCountSinceLastUpdate == newTrashCount) {
                        DefaultLogger.d("TrashPersistObserver", "trash count not change, no need update");
                        return;
                    }
                    DefaultLogger.d("TrashPersistObserver", "trash count is " + mTrashCountSinceLastUpdate + "  , need update " + newTrashCount);
                    mTrashCountSinceLastUpdate = newTrashCount;
                    GalleryForegroundEventHelper.postTrashCountChange();

                    // Runs on the handler thread after the count event has been posted.
                    handleIfTrashPinned();
                    return;
                default:
                    return;
            }
        }
    }

    static {
        mTrashQueryHandlerThread.start();
        mTrashPersistQueryHandler = new TrashPersistQueryHandler(mTrashQueryHandlerThread.getLooper());
    }

    /**
     * Volatile because the handler thread writes it while postIfNeedUpdateTrashCount reads it on
     * caller threads. Starting at 0 lets the first request run without delay.
     */
    public static volatile long mTrashLashCheckTime = 0L;
    public static final TrashPersistQueryHandler mTrashPersistQueryHandler;

    /**
     * The content of the events is ignored, and the result is always an empty list.
     */
    @Override
    public List<IPersistEvent> handleEvent(List<IPersistEvent> iPersistEventList) {
        if (!BaseMiscUtil.isValid(iPersistEventList)) {
            return Collections.emptyList();
        }

        // query latest count of trash
        postIfNeedUpdateTrashCount();
        return Collections.emptyList();
    }

    @Override
    public List<PinPersistEvent> doHandleCollectionMediaItemEvent(List<String> contentIdList) {
        if (!BaseMiscUtil.isValid(contentIdList)) {
            return null;
        }
        DefaultLogger.d("TrashPersistObserver", "handle trash media event => %s", contentIdList.size());
        // query latest count of trash
        postIfNeedUpdateTrashCount();
        return null;
    }

    @Override
    public List<PinPersistEvent> doHandleCollectionItemEvent(List<String> localIdList) {
        return null;
    }


    /**
     * query latest count of trash
     * <p>
     * if the count changed, a trash count change is posted and the pinned trash card is updated
     * with {@link TrashPersistObserver#handleIfTrashPinned}
     */
    public static synchronized void postIfNeedUpdateTrashCount() {
        // Dropping any pending message first means a burst of calls leaves a single query.
        // Synchronization keeps two callers from each queuing one.
        mTrashPersistQueryHandler.removeMessages(1);
        Message message = mTrashPersistQueryHandler.obtainMessage(1);
        // For example, a check 300 ms ago gives a 700 ms delay, and a check 1500 ms ago gives no
        // delay. Math.max keeps the elapsed time from going negative.
        long sinceLastCheck = Math.max(SystemClock.elapsedRealtime() - mTrashLashCheckTime, 0L);
        mTrashPersistQueryHandler.sendMessageDelayed(message,
                // query the count of trash at most once a second
                sinceLastCheck > 1000 ? 0 : 1000 - sinceLastCheck);
    }


    /**
     * posts an update for the pinned trash card, if trash is pinned
     */
    public static void handleIfTrashPinned() {
        // 6: collection type of trash
        List<PinnedCollections> trashPinnedList = PinnedCollectionsDbUtils.queryAllActivePinnedByCollectionType(6);
        if (!BaseMiscUtil.isValid(trashPinnedList)) {
            DefaultLogger.d("TrashPersistObserver", "trash not pinned, skip postUpdate");
            return;
        }

        // Only the first active pinned entry's name is used, as the view type for the
        // MoreUpdatePinEvent.
        String trashViewType = trashPinnedList.get(0).getName();
        GalleryForegroundEventHelper.postCustomEvent(new MoreUpdatePinEvent(trashViewType));
        GalleryForegroundEventHelper.postPinModuleUpdate();
    }

}
