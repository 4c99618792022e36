/*
 * Groups share album constants as enums nested in an otherwise empty class, so that callers name
 * them as ShareAlbumContract.X. Each constant carries one or two values fixed where it is
 * declared, and callers use those values instead of the constant names. Only TIP_OFF_CATE holds
 * resource ids; all the other values are plain string literals.
 */
package com.miui.gallery.share.utils

import com.miui.gallery.R

/**
 * The share album's constants: the enums that the decompiler split into ShareAlbumContract.*.kt, joined here
 * as the nested classes that their callers name (ShareAlbumContract.TRACK_CONTENT, ...).
 */
class ShareAlbumContract {

    /**
     * Action types for enabling or disabling a device
     */
    enum class DEVICE_ACTION_TYPE(val type: String) {
        /**
         * The value differs from the constant name, so finding the constant for a string means
         * comparing against type; valueOf("EnableDevice") would throw IllegalArgumentException.
         */
        TYPE_ENABLE_DEVICE("EnableDevice"),
        TYPE_DISABLE_DEVICE("DisableDevice")
    }

    /**
     * Roles of a member in a home
     */
    enum class HOME_CHARACTER(val type: String) {
        /**
         * The ordinals follow the declaration order: owner 0, manager 1, member 2. Reordering the
         * constants changes ordinal and compareTo results.
         */
        TYPE_HOME_OWNER("HomeOwner"),
        TYPE_HOME_MANAGER("HomeManager"),
        TYPE_HOME_MEMBER("HomeMember")
    }

    /**
     * types of home update action
     */
    enum class HOME_UPATE_ACTION_TYPE (val type:String){
        TYPE_SHARE_ALBUM("shareAlbum"),
        TYPE_UPDATE_DEVICE_INFO("updateDeviceInfo"),
        /**
         * The value is "updateAlbum", not a form of the constant name, so code matching strings
         * must use the value.
         */
        TYPE_SWITCH_ALBUM("updateAlbum"),
        TYPE_QUIT_SHARE("quiteShare"),
        TYPE_CANCEL("");
    }

    /**
     * value is a string resource id, not text; it must be resolved through a Context. reportValue
     * is the fixed text code for the category. Android can renumber resource ids between builds,
     * so only reportValue is a stable value to store or send.
     */
    enum class TIP_OFF_CATE(val value:Int,val reportValue:String){
        TYPE_SEX(R.string.share_album_risk_control_tip_off_cate_sex,"dirty"), //色情低俗
        TYPE_VIOLENCE(R.string.share_album_risk_control_tip_off_cate_violence,"violent"), //暴力恐怖
        TYPE_POLITICAL(R.string.share_album_risk_control_tip_off_cate_political,"political"), //政治敏感
        TYPE_ILLEGAL(R.string.share_album_risk_control_tip_off_cate_illegal,"illegal"),  //违规内容
        /**
         * Kotlin accepts the trailing comma after the last constant.
         */
        TYPE_OTHER(R.string.share_album_risk_control_tip_off_cate_other,"other"),  //其他
    }

    /**
     * These values are fixed literals, not resources, so they stay the same whatever the device
     * locale is.
     */
    enum class TRACK_CONTENT(val type:String){

            CONFIRM("确定"),
            CANCEL("取消"),
            SUCCESS("成功"),
            FAIL("失败"),
            OPEN("开"),
            CLOSE("关"),
            ALBUM_TYPE_SHARE("共享相册"),
            ALBUM_TYPE_NORMAL("普通相册"),
            PHOTO("照片"),
            ADD_PHOTOS("添加共享照片"),
            INVITE("邀请好友"),
            INVITE_DIALOG("邀请弹窗入口"),
            SHARE_USER_ICON("好友头像"),
            MORE("更多"),
            MORE_CHANGEBG("更多_更换相册背景"),
            MORE_MANAGE("更多_共享管理"),
            MORE_RENAME("更多_重命名"),
            MORE_INVITE("更多_邀请共享"),
            ACTION_MODE("进入多选态"),
            UPGRADE_CLOUD("升级云空间"),
            INVITE_DIALOG_FRIEND("共享好友"),
            INVITE_DIALOG_FAMILY("共享家庭"),
            ACTIONMODE_SEND("发送"),
            ACTIONMODE_ADDTO("添加到"),
            ACTIONMODE_DELETE("删除"),
            ACTIONMODE_CREATE("创作"),
            ACTIONMODE_CREATE_MAGIC("创作_魔法抠图"),
            ACTIONMODE_CREATE_ID("创作_证件照"),
            ACTIONMODE_CREATE_ART("创作_艺术照片"),
            ACTIONMODE_CREATE_COLLAGE("创作_拼图"),
            ACTIONMODE_CREATE_PHOTOMOVIE("创作_照片电影"),
            ACTIONMODE_CREATE_MICLIP("创作_Mi剪辑"),
            ACTIONMODE_CREATE_PDF("创作_生成PDF"),
            MANAGE_NAME("相册名称"),
            MANAGE_BIRTH("宝宝生日"),
            MANAGE_AUTO_ADD("自动添加Ta的新照片"),
            MANAGE_AUTO_ADD_CONFIRM("添加人物"),
            MANAGE_PEOPLE("人物管理"),
            MANAGE_CANCEL("取消共享"),
            MANAGE_QUIT("退出共享"),
            MANAGE_FRIEND("好友"),
            MANAGE_FRIEND_INVITE("添加邀请"),
            MANAGE_FRIEND_EDIT("编辑共享成员"),
            MANAGE_FRIEND_TVSHOW("电视查看"),
            MANAGE_HOME("家庭"),
            MANAGE_HOME_SELECT("家庭管理"),
            ADD_PEOPLE("添加人物"),
            ADD_PHOTO("添加照片"),
            SOURCE_ALBUM_PAGE("相册页"),
            SOURCE_ADD_PAGE("添加到列表"),
            INVITE_WECHAT("微信好友"),
            INVITE_MIACCOUNT("小米账户"),
            INVITE_MIACCOUNT_SEARCH("搜索"),
            INVITE_MIACCOUNT_SEND_INVITATION("发送邀请"),
            INVITE_SMS("短信邀请"),
            INVITE_QR("二维码邀请"),
            INVITE_QR_RETRY("重新加载"),
            INVITE_LINK("链接邀请"),
            INVITE_FAMILY("给家人共享"),
            INVITE_FAMILY_MEMBER("邀请家人并共享"),
            CREATOR("创建者"),
            MEMBER("成员")

            /**
             * The lone semicolon closes the constant list. Kotlin needs it only when members
             * follow the constants; here the body is empty after it.
             */
            ;

    }
}
