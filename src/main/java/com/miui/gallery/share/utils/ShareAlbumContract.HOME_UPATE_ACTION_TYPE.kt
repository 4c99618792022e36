package com.miui.gallery.share.utils

/**
 * types of home update action
 */
enum class HOME_UPATE_ACTION_TYPE (val type:String){
    TYPE_SHARE_ALBUM("shareAlbum"),
    TYPE_UPDATE_DEVICE_INFO("updateDeviceInfo"),
    /**
     * type here does not follow the constant name: this one carries "updateAlbum".
     */
    TYPE_SWITCH_ALBUM("updateAlbum"),
    TYPE_QUIT_SHARE("quiteShare"),
    TYPE_CANCEL("");
}
