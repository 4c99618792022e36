package com.miui.gallery.bus.contract;

/**
 * The contract of the gallery's event bus: which module an event belongs to and what happened.
 */
public interface IGalleryEventContract {
    /**
     * 触发事件所属的模块类型
     */
    enum Module {
        Media(1),               // 媒体数据（图片/视频/回收站）
        TODAY_OF_YEAR(2),       // 那年今日
        PIN(3),                 // reunite/Collage/
        ALBUM(4),               // 相册/AlbumPage
        PEOPLE_PETS_GROUP(5),   //人物和宠物Group
        JOURNEY(6),             //旅行故事
        STORY(7),               //精选故事
        MORE(8),                // 更多功能
        CARD_LICENSE(9),        // 证件照

        /**
         * Codes jump from 9 to 30 here. Keep every code unique when adding constants, because
         * moduleType is the only place the number lives.
         */
        TRASH(30),              // 回收站
        PEOPLE(31),             //人物
        PETS(32),             //宠物
        GROUP(33);              // 群组

        public final int moduleType;

        Module(int type) {
            moduleType = type;
        }
    }

    /**
     * 事件触发的行为
     */
    enum ACTION {
        INSERT(1),           // 插入
        UPDATE(2),           // 更新
        DELETE(3),           // 删除
        RECOVERY(4),         // 恢复
        PURGE(5);            // 彻底删除

        /**
         * Fixed numeric code, independent of the order the constants are declared in.
         */
        final int actionType;

        ACTION(int type) {
            this.actionType = type;
        }
    }
}
