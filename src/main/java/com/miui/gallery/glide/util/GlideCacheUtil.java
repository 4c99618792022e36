/*
 * Removes the mini and tiny cached thumbnails of one local file. Each cache's key-value store maps
 * the file URI to a hash that names the cached file on disk.
 */
package com.miui.gallery.glide.util;

import com.miui.gallery.glide.mmkv.MMKVWrapper;
import com.miui.gallery.util.Scheme;

import java.io.File;

/**
 *
 * 自动主动缓存工具
 *
 */

public class GlideCacheUtil {
    /**
     * 删除主动缓存
     */
    public static void deleteByPath(String absPath){
        if(absPath!=null&&!absPath.isEmpty()){
            // Plain paths are given the file scheme so that they match the URI keys used in the
            // stores.
            if(!absPath.startsWith("file://")){
                absPath= Scheme.FILE.wrap(absPath);
            }
            // The cache files are deleted before the store entries, because a file's name can only
            // be looked up while its entry still exists.
            deleteGlideCache("mini_size",absPath);
            deleteGlideCache("tiny_size",absPath);
            MMKVWrapper.remove("mini_size",absPath);
            MMKVWrapper.remove("tiny_size",absPath);
        }
    }

    public static void deleteGlideCache(String cacheName, String url){
        String mPath = MMKVWrapper.getCachePath(cacheName);
        String mSha1 = MMKVWrapper.decode(cacheName,url,String.class);
        // The file name is the cache directory, plus the hash stored for the URL, plus ".0".
        File file = new File(mPath + mSha1 + ".0");
        if (file.exists()) {
            file.delete();
        }
    }
}
