/*
 * Builds GalleryForegroundEvent instances with the fields each kind of change needs. Collection
 * events take a module and an id. Pin events fix the module to PIN and keep the caller's int
 * action in the type field. create sets all four fields, and the dispatcher uses it to rebuild an
 * event after merging actions.
 */
package com.miui.gallery.bus.event.foreground;

import com.miui.gallery.bus.contract.IGalleryEventContract;

public class GalleryForegroundEventFactory {

    /**
     * 创建一个相册数据更新事件
     * @param module 当前模块
     * @param id 相册id
     */
    public static GalleryForegroundEvent createCollectionUpdateEvent(IGalleryEventContract.Module module, String id) {
        // Type is left at 0, so these collection events all fall into the type-0 bucket when
        // dispatched.
        GalleryForegroundEvent event = new GalleryForegroundEvent();
        event.setId(id);
        event.setModule(module);
        event.setAction(IGalleryEventContract.ACTION.UPDATE);
        return event;
    }

    /**
     * 创建一个相册数据删除事件
     * @param module 当前模块
     * @param id 相册id
     */
    public static GalleryForegroundEvent createCollectionDeleteEvent(IGalleryEventContract.Module module, String id) {
        GalleryForegroundEvent event = new GalleryForegroundEvent();
        event.setId(id);
        event.setModule(module);
        event.setAction(IGalleryEventContract.ACTION.DELETE);
        return event;
    }

    /**
     * 创建一个相册数据变化事件
     * @param module 当前模块
     * @param id 相册id
     * @param action 动作
     */
    public static GalleryForegroundEvent createCollectionChangeEvent(IGalleryEventContract.Module module, String id, IGalleryEventContract.ACTION action) {
        GalleryForegroundEvent event = new GalleryForegroundEvent();
        event.setId(id);
        event.setModule(module);
        event.setAction(action);
        return event;
    }

    /**
     * 某模块内容发生变化
     * @param module 当前模块
     */
    public static GalleryForegroundEvent createModuleUpdateEvent(IGalleryEventContract.Module module) {
        GalleryForegroundEvent event = new GalleryForegroundEvent();
        // A null id means the dispatcher skips per-item delivery and only reports a content change
        // for this module.
        event.setId(null);
        event.setModule(module);
        event.setAction(IGalleryEventContract.ACTION.UPDATE);
        // The -1 type marks a module-wide update; it only matters if an id is later set, since
        // id-less events never reach the type grouping.
        event.setType(-1);
        return event;
    }

    /**
     * Pin 条目更新事件
     */
    public static GalleryForegroundEvent createPinedCollectionUpdateEvent(String id, int action) {
        // Only the ACTION field differs among the three pin factories. The int action is copied
        // into type unchanged, so events with different codes for the same id are delivered
        // separately.
        GalleryForegroundEvent event = new GalleryForegroundEvent();
        event.setId(id);
        event.setModule(IGalleryEventContract.Module.PIN);
        event.setAction(IGalleryEventContract.ACTION.UPDATE);
        event.setType(action);
        return event;
    }

    /**
     * 添加 pin 条目事件
     * @param id 相册id
     */
    public static GalleryForegroundEvent createAddPinCollectionEvent(String id, int action) {
        GalleryForegroundEvent event = new GalleryForegroundEvent();
        event.setId(id);
        event.setModule(IGalleryEventContract.Module.PIN);
        event.setAction(IGalleryEventContract.ACTION.INSERT);
        event.setType(action);
        return event;
    }

    /**
     * 移除 Pin 条目事件
     */
    public static GalleryForegroundEvent createRemovePinCollectionEvent(String id, int action) {
        GalleryForegroundEvent event = new GalleryForegroundEvent();
        event.setId(id);
        event.setModule(IGalleryEventContract.Module.PIN);
        event.setAction(IGalleryEventContract.ACTION.DELETE);
        event.setType(action);
        return event;
    }

    /**
     * 生成一个自定义的相册前台事件
     * @param module 模块
     * @param action 动作
     * @param id ID
     * @param type 类型
     */
    public static GalleryForegroundEvent create(IGalleryEventContract.Module module, IGalleryEventContract.ACTION action, String id, int type) {
        // Nothing is validated here. A null module makes the dispatcher drop the event, and a null
        // action or an empty id leaves only the module content change.
        GalleryForegroundEvent event = new GalleryForegroundEvent();
        event.setModule(module);
        event.setAction(action);
        event.setType(type);
        event.setId(id);
        return event;
    }

}
