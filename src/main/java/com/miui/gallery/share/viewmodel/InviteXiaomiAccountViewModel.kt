/*
 * Looks up an account for album sharing and sends the invite, both on the misc thread pool,
 * posting results to LiveData from that pool. getUserInfo first treats the input as a user id, and
 * retries through the id-or-phone lookup and its JSON reply only if that fails or the id is too
 * short. A lookup that fails both ways calls onErrorCallback instead of posting. inviteUser posts
 * the returned error code and logs nonzero codes as warnings.
 */
package com.miui.gallery.share.viewmodel

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.miui.gallery.arch.events.SingleLiveEvent
import com.miui.gallery.share.AlbumShareOperations
import com.miui.gallery.share.UserInfo
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw

class InviteXiaomiAccountViewModel(application: Application) : AndroidViewModel(application) {
    var userInfoLiveData: MutableLiveData<SingleLiveEvent<UserInfoBean>> = MutableLiveData()
    var inviteResultLiveData: MutableLiveData<Int> = MutableLiveData()

    fun getUserInfo(accountid: String, onErrorCallback: () -> Unit) {
        logi("start getuserInfo", "InviteXiaomiAccoutViewModel")
        ThreadManager.getMiscPool().submit {
            // Waits half a second on the pool thread before every lookup, so each call holds a
            // pool thread for at least that long.
            Thread.sleep(500)
            val asyncResult = AlbumShareOperations.requestUserInfo(listOf(accountid))
            // Accepts the direct result only with error 0 and a non-empty list whose first user id
            // passes isValidUserId; later entries are ignored.
            if (asyncResult.mError == 0 && asyncResult.mData != null && (asyncResult.mData as List<UserInfo>).isNotEmpty() && isValidUserId((asyncResult.mData as List<UserInfo>)[0].userId)) {
                val userInfoById = (asyncResult.mData as List<UserInfo>)[0]
                // Three of the sizes reuse the 150 URL; only size_320 and size_orig get their own
                // source.
                val avatarUrl = AvatarUrl(
                    size_120 = userInfoById.miliaoIconUrl150,
                    size_320 = userInfoById.miliaoIconUrl,
                    size_75 = userInfoById.miliaoIconUrl150,
                    size_90 = userInfoById.miliaoIconUrl150,
                    size_orig = userInfoById.miliaoIconOrig

                )
                // Times and flag are filled with 0 here, and userName comes from displayName.
                val userInfoBean =
                    UserInfoBean(avatarUrl, 0, 0, userInfoById.miliaoIconUrl150, 0,
                        userInfoById.miliaoNick, userInfoById.userId, userInfoById.displayName)
                logi("end getuserInfo userid success", "InviteXiaomiAccoutViewModel")
                userInfoLiveData.postValue(SingleLiveEvent(userInfoBean))
            } else {
                logi(
                    "end getuserInfo by userid fail, retry by phoneid",
                    "InviteXiaomiAccoutViewModel"
                )
                //如果通过 userid 获取失败，尝试通过 id 或手机号获取
                val userBean =
                    com.miui.gallery.share.AlbumShareOperations.getUserInfoByIdOrPhone(accountid)
                if (userBean.mError != 0 || TextUtils.isEmpty(
                        userBean.mData as String?
                    )
                ) {
                    logi("end getuserInfo by phoneid fail", "InviteXiaomiAccoutViewModel")
                    // Runs on the pool thread, so a caller that touches views must switch to the
                    // main thread itself.
                    onErrorCallback()
                } else {
                    val userInfoResult = GsonUtils.fromJson(
                        userBean.mData as String?,
                        UserInfoResult::class.java
                    )
                    // A null result, a null list or an empty list all count as failure; only the
                    // first entry is posted.
                    if (userInfoResult != null && userInfoResult.list != null && userInfoResult.list.isNotEmpty()) {
                        logi(
                            "end getuserInfo by phoneid success", "InviteXiaomiAccoutViewModel"
                        )
                        userInfoLiveData.postValue(SingleLiveEvent(userInfoResult.list[0]))
                    } else {
                        onErrorCallback()
                    }
                }
            }
        }
    }

    /**
     * For example "12345" is rejected and "123456" accepted; only the length is checked, not the
     * characters.
     */
    fun isValidUserId(userId: String): Boolean {
        if (TextUtils.isEmpty(userId)) {
            return false
        }
        return userId.length >= 6
    }

    fun inviteUser(userId: String?, albumId: String) {
        val startTime = System.currentTimeMillis()
        logi("start invite user", "InviteXiaomiAccoutViewModel")
        // The second lambda receives the future of the invite call; if the future or its result is
        // null, nothing is posted or logged, so observers of inviteResultLiveData get no update.
        ThreadManager.getMiscPool().submit(
            {
                com.miui.gallery.share.AlbumShareOperations.inviteUserByUserid(userId, albumId, false)
            }
        ) { future ->
            if (future != null && future.get() != null) {
                val currentTime = System.currentTimeMillis()
                logi("inviteUser request cost: " + (currentTime-startTime), "InviteXiaomiAccoutViewModel")
                val asyncResult = future.get() as AsyncResult<Void>
                inviteResultLiveData.postValue(asyncResult.mError)
                if (asyncResult.mError != 0) {
                    logw("invite User failed, reason: " + asyncResult.mError, "InviteXiaomiAccoutViewModel")
                }
            }
        }
    }

    companion object

}
