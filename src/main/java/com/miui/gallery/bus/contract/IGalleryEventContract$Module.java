package com.miui.gallery.bus.contract;

/**
 * 触发事件所属的模块类型
 */
public enum IGalleryEventContract$Module {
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

    IGalleryEventContract$Module(int type) {
        moduleType = type;
    }
}
