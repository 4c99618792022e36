/*
 * A collection event for one module whose items are named by local id; the list is stored as
 * given.
 */
package com.miui.gallery.bus.persist.event;

import com.miui.gallery.bus.contract.IGalleryEventContract;

import java.util.List;

public class CollectionPersistEvent extends BasePersistEvent {

    public CollectionPersistEvent(IGalleryEventContract.Module module, List<String> itemIds) {
        mItemIds = itemIds;
        mModule = module;
    }
}
