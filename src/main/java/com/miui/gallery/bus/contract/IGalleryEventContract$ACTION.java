package com.miui.gallery.bus.contract;

/**
 * 事件触发的行为
 */
public enum IGalleryEventContract$ACTION {
    INSERT(1),           // 插入
    UPDATE(2),           // 更新
    DELETE(3),           // 删除
    RECOVERY(4),         // 恢复
    PURGE(5);            // 彻底删除

    /**
     * Fixed numeric code, independent of the order the constants are declared in.
     */
    final int actionType;
    private IGalleryEventContract$ACTION(int type) {
        this.actionType = type;
    }
}
