/*
 * Read-only view of a persist event, consumed by queues, observers and ZippedModuleItemEvent.
 */
package com.miui.gallery.bus.persist.event;

import com.miui.gallery.bus.contract.IGalleryEventContract;

import java.util.List;

public interface IPersistEvent {
    /**
     * Bits are 1 for update, 2 for delete and 4 for insert; a mask of 6 reports delete and insert
     * but not update.
     */
    static boolean hasUpdateAction(int actionFlag) {
        return (1 & actionFlag) != 0;
    }

    static boolean hasInsertAction(int actionFlag) {
        return (4 & actionFlag) != 0;
    }

    static boolean hasDeleteAction(int actionFlag) {
        return (2 & actionFlag) != 0;
    }

    IGalleryEventContract.Module getModule();

    IGalleryEventContract.Module getContentModule();

    List<String> getModuleItemLocalIdList();

    List<String> getModuleItemContentIdList();

    int getModuleItemActionFlag();
}
