/*
 * A collection event that names its items by content id only; its local id list is empty, so
 * ZippedModuleItemEvent records no flags for it.
 */
package com.miui.gallery.bus.persist.event;

import com.miui.gallery.bus.contract.IGalleryEventContract;

import java.util.ArrayList;
import java.util.List;

public class CollectionContentItemPersistEvent extends CollectionPersistEvent {
    public CollectionContentItemPersistEvent(IGalleryEventContract.Module module, List<String> contentItemIds) {
        super(module, new ArrayList<>());
        mModuleContentItemIds = contentItemIds;
    }
}
