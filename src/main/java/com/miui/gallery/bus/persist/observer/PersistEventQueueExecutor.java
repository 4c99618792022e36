/*
 * Spreads persist-event work over four single-thread executors chosen by module, through one
 * shared instance. Each executor has one thread, so runnables for modules that map to the same
 * executor run one at a time in submission order. Work on different executors can run in parallel.
 */
package com.miui.gallery.bus.persist.observer;

import com.miui.gallery.bus.contract.IGalleryEventContract;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PersistEventQueueExecutor {
    public static final PersistEventQueueExecutor S_INSTANCE = new PersistEventQueueExecutor();

    public final ExecutorService mMediaExecutor;
    public final ExecutorService mCollectionExecutor1;
    public final ExecutorService mCollectionExecutor2;

    public final ExecutorService mPinExecutor;

    public PersistEventQueueExecutor() {
        mMediaExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "PersistEventQueueExecutor_media"));
        mCollectionExecutor1 = Executors.newSingleThreadExecutor(r -> new Thread(r, "PersistEventQueueExecutor_collection_1"));
        mCollectionExecutor2 = Executors.newSingleThreadExecutor(r -> new Thread(r, "PersistEventQueueExecutor_collection_2"));
        mPinExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "PersistEventQueueExecutor_pin"));
    }

    public static PersistEventQueueExecutor getInstance() {
        return S_INSTANCE;
    }

    /**
     * STORY, JOURNEY, ALBUM and CARD_LICENSE share collection executor 1, so their work is
     * serialised against each other. Every module not listed here falls to collection executor 2.
     */
    public ExecutorService getExecutorByModule(IGalleryEventContract.Module module) {
        switch (module) {
            case Media:
                return mMediaExecutor;
            case PIN:
                return mPinExecutor;
            case STORY:
            case JOURNEY:
            case ALBUM:
            case CARD_LICENSE:
                return mCollectionExecutor1;
            default:
                return mCollectionExecutor2;
        }
    }

    public void submitHandleRunnable(Runnable runnable, IGalleryEventContract.Module module) {
        // The Future from submit is dropped, so an exception thrown by the runnable stays in that
        // Future and never reaches the caller.
        getExecutorByModule(module).submit(runnable);
    }
}
