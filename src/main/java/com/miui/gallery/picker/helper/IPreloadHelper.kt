/*
 * Opt-in preloading hooks; by default nothing needs preloading and preloadData does nothing.
 */
package com.miui.gallery.picker.helper

/**
 * 预缓存帮助工具
 */
interface IPreloadHelper {

    /**
     * 是否需要预缓存
     */
    fun isNeedPreload(): Boolean {
        return false;
    }

    /**
     * 预缓存
     */
    fun preloadData() {}
}
