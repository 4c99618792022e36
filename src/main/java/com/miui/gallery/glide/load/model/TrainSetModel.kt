package com.miui.gallery.glide.load.model

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.util.Preconditions
import java.security.MessageDigest

/**
 * 训练组的model
 * @param trainId 训练id
 * @param sha256 sha256
 * @param function Function2<String, String, Bitmap?> 传入两个参数，返回一个Bitmap?
 */
class TrainSetModel(val trainId: String?, val sha256: String?, val function:(trainId: String,sha256: String)-> Bitmap?): Key{


    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(getCacheKey().toByteArray(Key.CHARSET))
    }

    /**
     * The key is sha256 alone; trainId does not take part. A null sha256 makes checkNotNull throw,
     * so no key is produced.
     */
    fun getCacheKey(): String {
        return sha256 ?: return Preconditions.checkNotNull(sha256).toString()
    }
}
