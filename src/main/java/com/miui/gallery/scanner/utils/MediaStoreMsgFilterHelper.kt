/*
 * Decides whether a media-store change for a full path should be handled, skipping protected or
 * trash paths and consuming one-shot ignore entries kept in a thread-safe set.
 */
package com.miui.gallery.scanner.utils

import java.util.concurrent.ConcurrentHashMap

object MediaStoreMsgFilterHelper {
    private val EXTERNAL_FILE_CHANGE_FILTER_PATHS = listOf(".protected_image","DCIM/.globalTrash")

    private var mIgnoreCachePathSet: MutableSet<String> = ConcurrentHashMap.newKeySet(150)

    operator fun contains(path: String): Boolean {
        return mIgnoreCachePathSet.contains(path)
    }

    fun remove(path: String){
        mIgnoreCachePathSet.remove(path)
    }

    /**
     * 通过全路径path判断是否需要处理MediaStoreMsg
     */
    fun checkNeedNotifyChange(path: String): Boolean{
        // Plain substring match, so these segments filter a path wherever they appear in it.
        for(item in EXTERNAL_FILE_CHANGE_FILTER_PATHS){
            if(path.contains(item)){
                return false
            }
        }

        // A matched ignore entry is removed, so it suppresses a single notification; a second call
        // with the same path returns true.
        if(contains(path)){
            remove(path)
            return false
        }
        return true
    }
}
