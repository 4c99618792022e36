/*
 * Carries one foreground UI event in four mutable fields: the action, an id, an int type and the
 * owning module. The dispatcher groups events by module, then type, then id, so two events that
 * differ only in type are delivered separately.
 */
package com.miui.gallery.bus.event.foreground;

import com.miui.gallery.bus.contract.IGalleryEventContract;

public class GalleryForegroundEvent {

    // 该事件是由什么行为引发的
    public IGalleryEventContract.ACTION mAction;
    // id
    public String mId;
    // type 自定义数据
    public int mType;
    // 事件所属的模块
    public IGalleryEventContract.Module mModule;


    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * An unset type stays 0; the factory uses -1 for module-wide updates and stores the pin action
     * code here.
     */
    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public IGalleryEventContract.ACTION getAction() {
        return mAction;
    }

    public void setAction(IGalleryEventContract.ACTION action) {
        this.mAction = action;
    }

    public IGalleryEventContract.Module getModule() {
        return mModule;
    }

    public void setModule(IGalleryEventContract.Module module) {
        this.mModule = module;
    }

    @Override
    public String toString() {
        return "GalleryForegroundEvent{" +
                " ACTION=" + getAction() +
                " , ID=" + getId() +
                " , TYPE=" + getType() +
                " , MODULE=" + getModule() +
                " }";
    }
}
