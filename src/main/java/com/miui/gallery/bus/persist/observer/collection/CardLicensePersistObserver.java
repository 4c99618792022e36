/*
 * Collects card-license content ids and hands them in batches to VirtualAlbumUtil to check whether
 * card licenses need a refresh. When the feature preference is on, ids are pushed into a lazily
 * created PublishSubject. Its pipeline runs on the CARD_LICENSE module executor, merges each batch
 * into a set and calls checkIfRefreshCardLicense. Both hooks return an empty list, so this module
 * never produces pin events.
 */
package com.miui.gallery.bus.persist.observer.collection;

import android.annotation.SuppressLint;

import com.miui.gallery.biz.cardlicense.util.VirtualAlbumUtil;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.persist.event.PinPersistEvent;
import com.miui.gallery.bus.persist.observer.PersistEventQueueExecutor;
import com.miui.gallery.bus.persist.observer.base.BaseCollectionModulePersistObserver;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@SuppressLint("CheckResult")
public class CardLicensePersistObserver extends BaseCollectionModulePersistObserver {
    /**
     * Volatile so that the double-checked creation in ensureTaskCollector makes the assigned
     * subject visible to other threads.
     */
    public volatile Subject<List<String>> mTaskCollector;

    @Override
    public List<PinPersistEvent> doHandleCollectionMediaItemEvent(List<String> mediaItemIdList) {
        // The preference is read on every call. While it is off, the ids are dropped, not queued
        // for later.
        if (!GalleryPreferences.CardLicense.getMyCardLicenseEnableState()) {
            DefaultLogger.d(TAG, "cardLicense disabled, skip handle event");
            return Collections.emptyList();
        }

        if (BaseMiscUtil.isValid(mediaItemIdList)) {
            ensureTaskCollector().onNext(mediaItemIdList.stream().filter(s -> !StringUtils.isEmpty(s)).toList());
        }
        return Collections.emptyList();
    }

    @Override
    public List<PinPersistEvent> doHandleCollectionItemEvent(List<String> collectionItemIdList) {
        return Collections.emptyList();
    }

    public IGalleryEventContract.Module getModule() {
        return IGalleryEventContract.Module.CARD_LICENSE;
    }

    // Batches incoming id lists (1s window or 100 lists) and refreshes card licenses on the module executor.
    public final Subject<List<String>> ensureTaskCollector() {
        if (null == mTaskCollector) {
            synchronized (this) {
                if (null == mTaskCollector) {
                    // Schedulers.from wraps that single-thread executor, so batches run one at a
                    // time and share the thread with STORY, JOURNEY and ALBUM work.
                    Scheduler executor = Schedulers.from(PersistEventQueueExecutor.getInstance().getExecutorByModule(getModule()));
                    mTaskCollector = PublishSubject.create();
                    // A buffer is emitted after one second or after 100 lists, whichever comes
                    // first, and a size-triggered emission restarts the timer. Empty buffers from
                    // quiet seconds are filtered out. Example: 150 lists arriving within half a
                    // second give one batch of 100, then a batch of 50 once the restarted second
                    // ends.
                    mTaskCollector.observeOn(executor)
                            .buffer(1, TimeUnit.SECONDS, executor, 100, ArrayList::new, true)
                            .filter(list -> list != null && !list.isEmpty()).subscribe(list -> {
                                DefaultLogger.d(TAG, "start handle ---");
                                Set<String> handleSet = new HashSet<>();
                                // Merging into a set removes ids repeated across the buffered
                                // lists before the refresh check.
                                list.forEach(handleSet::addAll);
                                VirtualAlbumUtil.checkIfRefreshCardLicense(handleSet);
                                DefaultLogger.d(TAG, "finish handle ---");
                            }, e -> DefaultLogger.e(TAG, "handle contentItem event error -> ", e));
                }
            }
        }
        return mTaskCollector;
    }
}
