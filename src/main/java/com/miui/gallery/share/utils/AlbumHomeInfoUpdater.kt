/*
 * Fetches the current account's home-album information from the server and, on success, writes the
 * raw response into the cloud settings row, reloads HomeInfoCache and sends a change notification
 * on the album cache URI. startUpdateAsync runs this on a background executor and only logs the
 * outcome. startUpdateSync runs it on the calling thread and also returns the parsed
 * UserHomeInfos. tryGetHomeInfoAsyncWithDialog wraps the sync path in a job submitted through
 * AlbumShareUIManager, with a block message built from the given activity. Every entry point first
 * returns early when either home-album or share-album support is off.
 */
package com.miui.gallery.share.utils

import android.app.Activity
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.cloud.account.AccountCache
import com.miui.gallery.cloud.GalleryCloudSyncTagUtils
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.concurrent.Future
import com.miui.gallery.concurrent.ThreadPool
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.share.AlbumShareUIManager
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.share.HomeShareOperations
import com.miui.gallery.share.homebean.HomeInfoCache
import com.miui.gallery.share.homebean.UserHomeInfos
import com.miui.gallery.util.FeatureUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import com.miui.gallery.util.concurrent.ThreadManager

class AlbumHomeInfoUpdater {

    companion object {
        /**
         * Returns at once without scheduling anything when either feature check fails. Otherwise
         * the request, parsing and storage all run on the executor thread, and any exception there
         * is caught and logged, so it never reaches the caller.
         */
        fun startUpdateAsync() {
            DefaultLogger.debugPrintStackMsg("AlbumHomeInfoUpdater")
            if (!FeatureUtil.isSupportHomeAlbum() || !FeatureUtil.isSupportShareAlbum(GalleryApp.sGetAndroidContext(), false)) {
                return
            }
            ThreadManager.getExecutor(143).execute(Runnable {
                try {
                    logi("start startUpdateASync", "AlbumHomeInfoUpdater")
                    DefaultLogger.debugPrintStackMsg("AlbumHomeInfoUpdater")
                    var result = HomeShareOperations.requestForUserHomeInfo(GalleryCloudUtils.getAccountName())
                    // mError 0 is the only success case. mData is then cast to String, and a
                    // non-String or null payload throws into the catch below.
                    if (result.mError == 0) { //请求家庭相册信息，并且解析，并写到数据库
                        logi("startUpdateASync requestForUserHomeInfo data success", "AlbumHomeInfoUpdater")
                        saveToDb(result.mData as String)
                    } else {
                        logw("startUpdateASync requestForUserHomeInfo data failed: ${result.mData}", "AlbumHomeInfoUpdater")
                    }
                } catch (e: Exception) {
                    DefaultLogger.e("AlbumHomeInfoUpdater", "requestForUserHomeInfo error", e)
                }
            })
        }


        /**
         * Same request as startUpdateAsync, but it runs on the caller's thread, which waits for
         * the network call plus the 300 ms sleep in saveToDb. Returns null when a feature is off,
         * the request reports an error, parsing yields nothing or anything throws. The response is
         * stored before it is parsed, so a body that fails to parse is still written to the
         * database.
         */
        fun startUpdateSync(): UserHomeInfos? {
            DefaultLogger.debugPrintStackMsg("AlbumHomeInfoUpdater")
            if (!FeatureUtil.isSupportHomeAlbum() || !FeatureUtil.isSupportShareAlbum(GalleryApp.sGetAndroidContext(), false)) {
                return null
            }
            try {
                logi("start startUpdateSync", "AlbumHomeInfoUpdater")
                var result = HomeShareOperations.requestForUserHomeInfo(GalleryCloudUtils.getAccountName())
                DefaultLogger.i("AlbumHomeInfoUpdater", "startUpdateSync requestForUserHomeInfo data")
                if (result.mError == 0) {
                    logi("startUpdateSync requestForUserHomeInfo data success", "AlbumHomeInfoUpdater")
                    saveToDb(result.mData as String) //请求家庭相册信息，并且解析，并写到数据库
                    var temp = result.mData as String
                    return HomeInfoUtils.jsonToUserHomeInfos(temp)
                } else {
                    logi("startUpdateSync requestForUserHomeInfo data failed: ${result.mData}", "AlbumHomeInfoUpdater")
                }
            } catch (e: Exception) {
                DefaultLogger.e("AlbumHomeInfoUpdater", "requestForUserHomeInfo error", e)
            }
            return null
        }

        /**
         * The job calls startUpdateSync and maps a non-null result to an AsyncResult with code 0
         * and the infos, or to code -2 with no data when it returns null. The listener receives
         * that result. The block message is built from the activity and the processing string
         * resource.
         */
        fun tryGetHomeInfoAsyncWithDialog(activity: Activity, listener: AlbumShareUIManager.OnCompletionListener<Void?, UserHomeInfos?>?): Future<AsyncResult<UserHomeInfos?>> {
            val processJob = ThreadPool.Job<AsyncResult<UserHomeInfos?>> { jc ->
                var temp = startUpdateSync()

                if(temp != null) {
                    AsyncResult.create<UserHomeInfos?>(0, temp)
                } else {
                    AsyncResult.create(-2)
                }
            }
            return AlbumShareUIManager.submit<Void?, UserHomeInfos>(AlbumShareUIManager.sDefaultJobManager, null, null, processJob, listener,
                AlbumShareUIManager.BlockMessage.create(activity, null, activity.getString(R.string.pick_people_cover_processing)))
        }

        /**
         * Order matters here. The account row is inserted before the settings update, the cache is
         * reloaded only after the write, and the notification is sent after the pause, so it
         * follows both the write and the reload. If the thread is interrupted, the sleep throws
         * InterruptedException, which the callers' Exception handlers log.
         */
        @Throws(InterruptedException::class)
        fun saveToDb(temp: String) {
            logi("saveToDb requestForUserHomeInfo ，insertAccountToDB", "AlbumHomeInfoUpdater")

            //提前插入当前account
            GalleryCloudSyncTagUtils.insertAccountToDB(GalleryApp.sGetAndroidContext(), AccountCache.getAccount())
            HomeInfoUtils.updateUserHomeInfo(temp) //更新到数据库
            HomeInfoCache.getInstance().reload() //更新到缓存
            Thread.sleep(300) //线程休眠300毫秒，防止缓存在数据库缓存未生效
            GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(GalleryContract.Album.URI_CACHE, null, 32768)
        }
    }
}
