/*
 * Reports a Google Photos API error to tracking and decides whether the caller's recovery callback
 * should run. Every non-null throwable is tracked with a name built from the source and the
 * exception class. Only backup API exceptions are then sorted by type. The callback runs only for
 * three of them: client unauthorized, library reset and Google Photos media store out of sync.
 * Every other type stops after tracking.
 */
package com.miui.gallery.googlecloud.utils

import com.google.android.libraries.photos.sdk.backup.ClientMediaStoreOutOfSyncException
import com.google.android.libraries.photos.sdk.backup.ClientRequestExceedRpcLimitException
import com.google.android.libraries.photos.sdk.backup.ClientUnauthorizedException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosApiDisabledException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosIncorrectTrashStateException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosLibraryResetException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosMediaStoreInsertException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosMediaStoreOutOfSyncException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosMediaStoreReadPermissionException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosMissingDeleteConsentException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosNoNetworkException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosOngoingVideoPreviewException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosOutOfStorageException
import com.google.android.libraries.photos.sdk.backup.GooglePhotosTransientFailure
import com.google.android.libraries.photos.sdk.backup.GooglePhotosWritePermissionException
import com.miui.gallery.transfer.GoogleSyncTrackUtils

/**
 * description: 处理谷歌的 Exception
 */
object GoogleExceptionHelper {
    /**
     * 上报异常，对鉴权异常、图库重置异常和媒体库不同步异常执行 callback
     */
    fun handleException(src: String?, throwable: Throwable?, callback: (()->Unit)?) {
        // A null throwable is ignored entirely: nothing is tracked and the callback is not
        // invoked.
        throwable?.let {
            // For example, a src of "upload" with a ClientUnauthorizedException gives
            // "upload-->ClientUnauthorizedException".
            val exceptionName = "$src-->${throwable::class.java.simpleName}"
            // A null message or cause is written as the text null, because String?.plus converts
            // null to "null".
            GoogleSyncTrackUtils.trackGoogleApiException(exceptionName, throwable.message + "\n" + throwable.cause)
            // Exceptions outside this hierarchy are tracked but never trigger the callback, even
            // if they look similar.
            if (throwable is GooglePhotosBackupApiException) {
                // The branches are tested in order, and the first matching type decides whether
                // the callback runs.
                if (throwable is ClientUnauthorizedException) {
                    // 鉴权异常
                    callback?.invoke()
                } else if (throwable is GooglePhotosLibraryResetException) {
                    // 图库已重置
                    callback?.invoke()
                } else if (throwable is GooglePhotosOngoingVideoPreviewException) {
                    // 视频处理异常
                } else if (throwable is GooglePhotosOutOfStorageException) {
                    // 存储空间不足
                } else if (throwable is GooglePhotosWritePermissionException) {
                    // GP没有写的权限
                } else if (throwable is ClientMediaStoreOutOfSyncException) {
                    // 应用或其媒体库已过期
                } else if (throwable is ClientRequestExceedRpcLimitException) {
                    // 超出频率限制
                } else if (throwable is GooglePhotosMediaStoreInsertException) {
                    // 谷歌插入到媒体库失败
                } else if (throwable is GooglePhotosMediaStoreReadPermissionException) {
                    // 相册没有读的权限
                } else if (throwable is GooglePhotosMissingDeleteConsentException) {
                    // 请求修改/删除时未经用户同意
                } else if (throwable is GooglePhotosNoNetworkException) {
                    // 无网络
                } else if (throwable is GooglePhotosTransientFailure) {
                    // 瞬时服务器故障
                } else if (throwable is GooglePhotosIncorrectTrashStateException) {
                    // 回收站项的状态不正确
                } else if (throwable is GooglePhotosApiDisabledException) {
                    // 此 API 已被禁用
                } else if(throwable is GooglePhotosMediaStoreOutOfSyncException){
                    // This is the only other type that invokes the callback.
                    // ClientMediaStoreOutOfSyncException, tested earlier, does not.
                    callback?.invoke()
                }
            }
        }
    }
}
