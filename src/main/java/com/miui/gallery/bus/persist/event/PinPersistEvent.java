/*
 * A PIN-module event whose item ids are pin ids; the content module is set at construction, and
 * the content item ids are set later through the setter.
 */
package com.miui.gallery.bus.persist.event;

import com.miui.gallery.bus.contract.IGalleryEventContract;

import java.util.List;

public class PinPersistEvent extends BasePersistEvent {
    public PinPersistEvent(IGalleryEventContract.Module contentModule,List<String> pinIds) {
        mModule = IGalleryEventContract.Module.PIN;
        mItemIds = pinIds;
        mContentModule = contentModule;
    }

    public void setModuleContentItemIds(List<String> moduleContentItemIds) {
        mModuleContentItemIds = moduleContentItemIds;
    }
}
