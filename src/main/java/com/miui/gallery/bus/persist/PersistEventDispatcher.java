/*
 * Routes each persist event to the queue for its module, creating that queue lazily the first time
 * the module appears.
 */
package com.miui.gallery.bus.persist;

import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.persist.event.IPersistEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PersistEventDispatcher {
    public final Map<IGalleryEventContract.Module, PersistEventQueue> mModuleEventQueueMap = new ConcurrentHashMap<>();

    public PersistEventDispatcher() {

    }

    public void dispatchPersistEvent(IPersistEvent persistEvent){
        getPersistEventQueue(persistEvent.getModule()).dispatchEvent(persistEvent);
    }
    
    public final PersistEventQueue getPersistEventQueue(IGalleryEventContract.Module module) {
        // putIfAbsent keeps whichever queue was stored first, so concurrent callers for one module
        // share a single queue; a null module throws here.
        mModuleEventQueueMap.putIfAbsent(module, new PersistEventQueue(module));
        return mModuleEventQueueMap.get(module);
    }
}
