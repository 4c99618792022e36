/*
 * Collects foreground UI events from any thread and delivers them to registered observers on a
 * dedicated HandlerThread, at most once per 500 ms window. Offered events go into a locked cache
 * list, and notifyDispatchEvent schedules message 1, whose handler runs dispatchEvent.
 * dispatchEvent drains the cache, merges actions per module, type and id, and calls each observer
 * that watches the module. It then reports one content change per module. Custom events skip the
 * queue and go straight to matching listeners on the caller's thread. Observers tied to a
 * LifecycleOwner are removed when that owner is destroyed.
 */
package com.miui.gallery.bus.foreground;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.event.foreground.GalleryForegroundEvent;
import com.miui.gallery.bus.event.foreground.GalleryForegroundEventFactory;
import com.miui.gallery.bus.event.foreground.custom.BaseCustomForegroundEvent;
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ForegroundEventDispatcher {

    /**
     * A copy-on-write set, so the forEachRemaining loops iterate a snapshot and observers may
     * subscribe or leave while a dispatch is running.
     */
    public final Set<GalleryForegroundEventObserver> mForegroundObserverSet = new CopyOnWriteArraySet<>();
    /**
     * Holds one observer per owner. Subscribing a second observer with the same owner replaces the
     * map entry, so only the latest one is removed automatically on destroy.
     */
    public final Map<LifecycleOwner, GalleryForegroundEventObserver> mLifeCycleOwnerObserverMap = new HashMap<>();
    /**
     * Guarded by its own monitor; offers append to it, and dispatchEvent swaps its contents out.
     */
    public final List<GalleryForegroundEvent> mForegroundEventCacheList = new ArrayList<>();
    /**
     * Static, so every dispatcher instance shares one throttle clock. It starts at 0, so the first
     * offer is dispatched without delay once uptime passes 500 ms.
     */
    public static volatile long mLastDispatchTime;
    public final HandlerThread mEventDispatchThread = new HandlerThread("ForegroundEventDispatcher");
    public final Handler mHandler;
    public final DefaultLifecycleObserver mLifecycleObserver;

    public ForegroundEventDispatcher() {
        mEventDispatchThread.start();
        // The handler runs on the dispatch thread's looper, so dispatchEvent never runs on the
        // caller's thread; any message other than 1 is ignored.
        mHandler = new Handler(mEventDispatchThread.getLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        // 分发事件
                        dispatchEvent();
                        break;
                    }
                }
            }
        };

        mLifecycleObserver = new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onDestroy(owner);
                GalleryForegroundEventObserver galleryEventObserver = mLifeCycleOwnerObserverMap.get(owner);
                if (galleryEventObserver != null) {
                    mForegroundObserverSet.remove(galleryEventObserver);
                    mLifeCycleOwnerObserverMap.remove(owner);
                }
            }
        };
    }


    /**
     * 注册观察着
     *
     * @param observer 前台事件观察者
     */
    public void subscribeForeground(GalleryForegroundEventObserver observer) {
        if (observer == null) {
            return;
        }
        LifecycleOwner lifecycleOwner = observer.getLifecycleOwner();
        if (lifecycleOwner != null) {
            // A null owner means the observer stays subscribed until unSubscribeForeground removes
            // it.
            mLifeCycleOwnerObserverMap.put(lifecycleOwner, observer);
            // Lifecycle ignores a second add of the same observer, so several observers on one
            // owner share one registration.
            lifecycleOwner.getLifecycle().addObserver(mLifecycleObserver);
        }
        mForegroundObserverSet.add(observer);
    }

    /**
     * 取消注册观察着
     *
     * @param observer 前台事件观察者
     */
    public void unSubscribeForeground(GalleryForegroundEventObserver observer) {
        if (observer == null) {
            return;
        }
        // Only the set entry is removed; an owner-map entry stays until that owner is destroyed.
        mForegroundObserverSet.remove(observer);
    }

    /**
     * 发送前台界面事件
     *
     * @param event 前台界面事件
     */
    public void offerForegroundEvent(GalleryForegroundEvent event) {
        if (event == null) {
            DefaultLogger.e("ForegroundEventDispatcher", "postForegroundEvent fail -> event is null");
            return;
        }
        synchronized (mForegroundEventCacheList) {
            // Appending under the lock keeps it atomic with dispatchEvent's copy-and-clear, so no
            // event is lost or delivered twice.
            mForegroundEventCacheList.add(event);
        }
        // Each offer reschedules the pending dispatch instead of adding another, so bursts are
        // coalesced into one batch.
        notifyDispatchEvent();
    }

    /**
     * 发送前台界面事件集合
     *
     * @param eventList 前台界面事件集合
     */
    public void offerForegroundEvents(List<GalleryForegroundEvent> eventList) {
        if (!BaseMiscUtil.isValid(eventList)) {
            DefaultLogger.e("ForegroundEventDispatcher", "postForegroundEvent fail -> eventList is empty");
            return;
        }
        synchronized (mForegroundEventCacheList) {
            mForegroundEventCacheList.addAll(eventList);
        }
        notifyDispatchEvent();
    }

    /**
     * 发送个性化事件
     *
     * @param event 个性化事件
     */
    public <T extends BaseCustomForegroundEvent> void offerCustomForegroundEvent(T event) {
        if (event == null) {
            DefaultLogger.e("ForegroundEventDispatcher", "postCustomForegroundEvent fail -> event is null");
            return;
        }
        DefaultLogger.d("ForegroundEventDispatcher", "start postCustomForegroundEvent event => %s", event);
        // Runs synchronously on the caller's thread and bypasses the cache and the throttle.
        mForegroundObserverSet.iterator().forEachRemaining(observer -> {
            try {
                // The lookup uses the event's exact runtime class, so a listener registered for a
                // parent class of the event is not called.
                GalleryForegroundEventObserver.CustomEventListener listener = observer.getCustomEventListenerMap().get(event.getClass());
                if (listener != null) {
                    listener.onCustomForegroundEvent(event);
                }
            } catch (Exception exception) {
                // A failing listener is logged, and the loop continues to the remaining observers.
                DefaultLogger.e("ForegroundEventDispatcher", "handle custom foreground event error", exception);
            }
        });
    }

    // 距上次分发不足 500ms 时延迟到满 500ms 再分发
    public final void notifyDispatchEvent() {
        // Dropping the pending message first keeps at most one dispatch queued.
        mHandler.removeMessages(1);
        Message message = mHandler.obtainMessage(1);
        long duration = SystemClock.uptimeMillis() - mLastDispatchTime;
        // Clamps a negative gap, which occurs if a dispatch stamps mLastDispatchTime after uptime
        // was read on the line above.
        duration = Math.max(duration, 0);
        // The delay counts from the last dispatch, not from this offer, so repeated offers never
        // push delivery further out. For example, a last dispatch at 10000 and an offer at 10200
        // give a duration of 200 and a delay of 300, firing at 10500; an offer at 10800 gives a
        // delay of 0.
        long dispatchDelayTime = duration > 500L ? 0 : 500L - duration;
        mHandler.sendMessageDelayed(message, dispatchDelayTime);
        DefaultLogger.d("ForegroundEventDispatcher", "notifyDispatchEvent => delay " + dispatchDelayTime + " ms");
    }

    public final void dispatchEvent() {
        long start = System.currentTimeMillis();
        // Stamped at the start, so the 500 ms window is measured from when a dispatch begins, not
        // when it ends.
        mLastDispatchTime = SystemClock.uptimeMillis();
        DefaultLogger.d("ForegroundEventDispatcher", "start dispatchEvent");
        List<GalleryForegroundEvent> eventList;
        synchronized (mForegroundEventCacheList) {
            // Copies and clears in one locked step; events offered during the rest of this
            // dispatch wait for the next message.
            eventList = new ArrayList<>(mForegroundEventCacheList);
            mForegroundEventCacheList.clear();
        }
        // 无效的数据
        if (!BaseMiscUtil.isValid(eventList)) {
            DefaultLogger.w("ForegroundEventDispatcher", "dispatchEvent => no foreground event to handle");
            return;
        }

        // 事件模块 -（type-id）-action
        Map<IGalleryEventContract.Module, Map<Integer, Map<String, Set<IGalleryEventContract.ACTION>>>> foregroundEventMap = new HashMap<>();

        // 用来直接通知模块内容发生变化
        Set<IGalleryEventContract.Module> moduleSet = new HashSet<>();

        // Filtering order matters. A null module drops the event entirely, while a null action or
        // an empty id still leaves the module in moduleSet for the content-change pass.
        for (GalleryForegroundEvent event : eventList) {
            IGalleryEventContract.Module module = event.getModule();
            if (module == null) {
                DefaultLogger.e("ForegroundEventDispatcher", "dispatchEvent => module is null %s", event);
                continue;
            }
            moduleSet.add(module);
            IGalleryEventContract.ACTION action = event.getAction();
            if (action == null) {
                DefaultLogger.e("ForegroundEventDispatcher", "dispatchEvent => action is null %s", event);
                continue;
            }
            // id 为空，则将该事件丢弃，此事件只会通知给对应的模块，在模块的onModuleContentChange中通知
            if (TextUtils.isEmpty(event.getId())) {
                DefaultLogger.d("ForegroundEventDispatcher", "dispatchEvent => id is empty %s, will invoke on moduleContentChange", event);
                continue;
            }
            // Events with the same module, type and id collapse into one entry whose set gathers
            // every action seen for it in this batch.
            foregroundEventMap.computeIfAbsent(module, moduleKey -> new HashMap<>())
                    .computeIfAbsent(event.getType(), type -> new HashMap<>())
                    .computeIfAbsent(event.getId(), id -> new HashSet<>())
                    .add(action);
        }

        // 按模块分发具体事件
        for (Map.Entry<IGalleryEventContract.Module, Map<Integer, Map<String, Set<IGalleryEventContract.ACTION>>>> entry : foregroundEventMap.entrySet()) {
            // 普通事件
            final IGalleryEventContract.Module module = entry.getKey();
            DefaultLogger.d("ForegroundEventDispatcher", "dispatchEvent event for module[%s]", module);
            List<GalleryForegroundEventObserver> foregroundEventObserverList = new ArrayList<>();
            // Observers are matched once per module and reused for all of its types and ids.
            mForegroundObserverSet.iterator().forEachRemaining(observer -> {
                if (observer.getObservedModuleSet().contains(module)) {
                    foregroundEventObserverList.add(observer);
                }
            });

            // type - id - action
            Map<Integer, Map<String, Set<IGalleryEventContract.ACTION>>> typeMap = entry.getValue();
            for (Map.Entry<Integer, Map<String, Set<IGalleryEventContract.ACTION>>> typeItem : typeMap.entrySet()) {
                Integer type = typeItem.getKey();
                DefaultLogger.d("ForegroundEventDispatcher", "dispatchEvent for type[%s]", type);

                Map<String, Set<IGalleryEventContract.ACTION>> idMap = typeItem.getValue();
                for (Map.Entry<String, Set<IGalleryEventContract.ACTION>> idItem : idMap.entrySet()) {
                    String id = idItem.getKey();
                    DefaultLogger.d("ForegroundEventDispatcher", "dispatchEvent id[%s]", id);

                    // action
                    Set<IGalleryEventContract.ACTION> actionSet = idItem.getValue();
                    IGalleryEventContract.ACTION action;
                    // 同一 id 的多个操作按 DELETE > INSERT > UPDATE 的优先级合并为一个
                    if (actionSet.contains(IGalleryEventContract.ACTION.DELETE)) {
                        // For example, INSERT then UPDATE on one id yields INSERT, and INSERT then
                        // DELETE yields DELETE.
                        action = IGalleryEventContract.ACTION.DELETE;
                    } else if (actionSet.contains(IGalleryEventContract.ACTION.INSERT)) {
                        action = IGalleryEventContract.ACTION.INSERT;
                    } else if (actionSet.contains(IGalleryEventContract.ACTION.UPDATE)) {
                        action = IGalleryEventContract.ACTION.UPDATE;
                    } else {
                        // Any action other than these three is logged, and that id gets no event.
                        DefaultLogger.e("ForegroundEventDispatcher", "action[%s] not supported", TextUtils.join(",", actionSet));
                        continue;
                    }
                    // A fresh event is built per id with the merged action, so observers never see
                    // the events as they were offered.
                    GalleryForegroundEvent event = GalleryForegroundEventFactory.create(module, action, id, type);
                    for (GalleryForegroundEventObserver observer : foregroundEventObserverList) {
                        try {
                            // An exception from one observer is logged, and the rest still receive
                            // the event.
                            observer.dispatchEvent(event);
                        } catch (Exception e) {
                            DefaultLogger.e("ForegroundEventDispatcher", "%s handle foreground %s error -> %s",
                                    observer.getClass().getSimpleName(), event, e);
                        }
                    }
                }
            }
        }
        // 内容发生变化
        for (final IGalleryEventContract.Module module : moduleSet) {
            // Runs after every per-item event in the batch. It covers each module seen with a
            // non-null module, including modules whose events had an id.
            DefaultLogger.d("ForegroundEventDispatcher", "dispatchEvent Module content change event for module %s", module);
            mForegroundObserverSet.iterator().forEachRemaining(observer -> {
                try {
                    if (observer.getObservedModuleSet().contains(module)) {
                        observer.dispatchModuleContentChangeEvent(module);
                    }
                } catch (Exception e) {
                    DefaultLogger.e("ForegroundEventDispatcher", "%s handle module[%s] ContentChangeEvent error -> %s",
                            observer.getClass().getSimpleName(), module, e.getMessage());
                }
            });
        }

        DefaultLogger.d("ForegroundEventDispatcher", "finish dispatchEvent, cost " + (System.currentTimeMillis() - start) + " ms");
    }

}
