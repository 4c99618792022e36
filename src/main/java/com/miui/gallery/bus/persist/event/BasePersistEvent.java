/*
 * Holds one persist event: its owning module, an optional content module, item ids, content ids,
 * and an action bit mask that IPersistEvent's static helpers decode.
 */
package com.miui.gallery.bus.persist.event;

import com.miui.gallery.bus.contract.IGalleryEventContract;

import java.util.List;

public class BasePersistEvent implements IPersistEvent{
    /**
     * Stays -1 unless something assigns a database id.
     */
    public long mDbId = -1;
    public int mActionFlag;
    public IGalleryEventContract.Module mModule;
    public IGalleryEventContract.Module mContentModule;
    public List<String> mModuleContentItemIds;
    public List<String> mItemIds;
    @Override
    public IGalleryEventContract.Module getModule() {
        return mModule;
    }

    @Override
    public IGalleryEventContract.Module getContentModule() {
        return mContentModule;
    }

    @Override
    public List<String> getModuleItemLocalIdList() {
        return mItemIds;
    }

    @Override
    public List<String> getModuleItemContentIdList() {
        return mModuleContentItemIds;
    }

    @Override
    public int getModuleItemActionFlag() {
        return mActionFlag;
    }

    /**
     * Action bits combine, so insert then update leaves the mask at 5 (4 | 1); repeating an action
     * changes nothing.
     */
    public void addInsertAction(){
        this.mActionFlag |=  4;
    }

    public void addUpdateAction(){
        this.mActionFlag |=  1;
    }

    public void addDeleteAction(){
        this.mActionFlag |=  2;
    }

    public void setContentModule(IGalleryEventContract.Module mContentModule) {
        this.mContentModule = mContentModule;
    }
}
