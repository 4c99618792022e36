/*
 * Maps each event-bus module to a freshly created persistence observer that will handle that
 * module's queued events. PersistEventQueue calls it once for each queue it constructs, so every
 * call returns a new instance rather than a shared one.
 */
package com.miui.gallery.bus.persist;

import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.persist.observer.base.BaseModulePersistObserver;
import com.miui.gallery.bus.persist.observer.collection.AlbumPersistObserver;
import com.miui.gallery.bus.persist.observer.collection.CardLicensePersistObserver;
import com.miui.gallery.bus.persist.observer.collection.JourneyPersistObserver;
import com.miui.gallery.bus.persist.observer.collection.MorePersistObserver;
import com.miui.gallery.bus.persist.observer.collection.PeopleGroupPersistObserver;
import com.miui.gallery.bus.persist.observer.collection.StoryPersistObserver;
import com.miui.gallery.bus.persist.observer.collection.TrashPersistObserver;
import com.miui.gallery.bus.persist.observer.media.MediaModulePersistObserver;
import com.miui.gallery.bus.persist.observer.pin.PinModulePersistObserver;

public class ModulePersistObserverFactory {
    /**
     * Each listed module gets its own observer type: Media and PIN come from separate media and
     * pin packages, and the rest come from the collection package. A null module makes the switch
     * throw NullPointerException.
     */
    public static BaseModulePersistObserver getPersistObserverByModule(IGalleryEventContract.Module module) {
        switch (module) {
            case Media:
                return new MediaModulePersistObserver();
            case ALBUM:
                return new AlbumPersistObserver();
            case CARD_LICENSE:
                return new CardLicensePersistObserver();
            case JOURNEY:
                return new JourneyPersistObserver();
            case MORE:
                return new MorePersistObserver();
            case PEOPLE_PETS_GROUP:
                return new PeopleGroupPersistObserver();
            case PIN:
                return new PinModulePersistObserver();
            case TRASH:
                return new TrashPersistObserver();
            case STORY:
                return new StoryPersistObserver();
            // Any other module yields null, and the PersistEventQueue built for it then drops its
            // events without handling them.
            default:
                return null;
        }
    }
}
