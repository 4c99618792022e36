/*
 * Routes two kinds of events through one process-wide instance. Persist events are wrapped one at
 * a time in a list and handed to the producer from PersistEventProducer.getInstance(). Foreground
 * events, whether single, batched or custom, go to a ForegroundEventDispatcher owned by this bus,
 * which also receives the observer subscribe and unsubscribe calls. Posts and subscriptions
 * therefore have to go through the same bus instance, normally the one from getInstance().
 */
package com.miui.gallery.bus;

import com.miui.gallery.bus.event.foreground.GalleryForegroundEvent;
import com.miui.gallery.bus.event.foreground.custom.BaseCustomForegroundEvent;
import com.miui.gallery.bus.foreground.ForegroundEventDispatcher;
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver;
import com.miui.gallery.bus.persist.PersistEventProducer;
import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class GalleryEventBus {
    /**
     * Created eagerly when the class loads; every helper in this package posts through this
     * instance.
     */
    public static final GalleryEventBus S_INSTANCE = new GalleryEventBus();
    public final ReentrantLock mInitLock = new ReentrantLock(true);
    public final PersistEventProducer mPersistEventProducer;
    public final ForegroundEventDispatcher mForegroundEventDispatcher;

    /**
     * Each construction creates a new dispatcher, so a bus built here does not share subscriptions
     * with S_INSTANCE.
     */
    public GalleryEventBus() {
        mPersistEventProducer = PersistEventProducer.getInstance();
        mForegroundEventDispatcher = new ForegroundEventDispatcher();
    }

    public static GalleryEventBus getInstance() {
        return S_INSTANCE;
    }

    public void subscribeForegroundEvent(GalleryForegroundEventObserver observer) {
        mForegroundEventDispatcher.subscribeForeground(observer);
    }

    public void unSubscribeForegroundEvent(GalleryForegroundEventObserver observer) {
        mForegroundEventDispatcher.unSubscribeForeground(observer);
    }


    /**
     * The producer takes a list, so a single event becomes a one-element list; a null event is not
     * filtered here and goes into the list.
     */
    public void postPersistEvent(IPersistEvent persistEvent) {
        List<IPersistEvent> persistEvents = new ArrayList<>();
        persistEvents.add(persistEvent);
        mPersistEventProducer.insertPersistEvents(persistEvents);
    }

    /**
     * A null event is logged as an error and dropped before it reaches the dispatcher.
     */
    public void postForegroundEvent(GalleryForegroundEvent event) {
        if (event == null) {
            DefaultLogger.e("GalleryEventBus", "postForegroundEvent fail -> event is null");
            return;
        }
        DefaultLogger.d("GalleryEventBus", "start postForeground event => %s", event);
        mForegroundEventDispatcher.offerForegroundEvent(event);
    }

    /**
     * A list rejected by BaseMiscUtil.isValid (null or empty, per the log text) is dropped; only
     * the size is logged, not the events.
     */
    public void postBatchForegroundEvent(List<GalleryForegroundEvent> eventList) {
        if (!BaseMiscUtil.isValid(eventList)) {
            DefaultLogger.e("GalleryEventBus", "postForegroundEvent fail -> eventList is null or empty");
            return;
        }
        DefaultLogger.d("GalleryEventBus", "start postForeground event => %s", eventList.size());
        mForegroundEventDispatcher.offerForegroundEvents(eventList);
    }

    /**
     * Unlike postForegroundEvent, there is no null check here;
     * GalleryForegroundEventHelper.postCustomEvent is the caller that filters null.
     */
    public <T extends BaseCustomForegroundEvent> void postCustomForegroundEvent(T event) {
        mForegroundEventDispatcher.offerCustomForegroundEvent(event);
    }
}
