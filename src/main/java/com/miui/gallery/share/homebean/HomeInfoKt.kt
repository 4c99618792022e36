/*
 * Gathers extension helpers that read homes, devices and sharer data for album sharing. Sharing
 * state comes from isSharing. Every index helper works on getCanShowHomeList, which keeps only
 * homes whose character is the owner type, so the positions it returns refer to that filtered list
 * and not to homeInfoList. toCloudUserInfos turns parsed sharer beans into UserInfo objects.
 */
@file:JvmName("HomeInfoKt")

package com.miui.gallery.share.homebean

import android.text.TextUtils
import com.miui.gallery.share.UserInfo
import com.miui.gallery.share.ShareAlbumHomeSelectFragment
import com.miui.gallery.share.utils.ShareAlbumContract
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw

fun HomeInfo.isSharing():Boolean{
    return albumId != null && albumCreatorId != null
}

fun HomeInfo.isShareToAlbum(targetAlbumId:String):Boolean{
    return isSharing() && albumId.equals(targetAlbumId)
}

fun Device.isSupportShare() : Boolean {
    return albumSupported
}

fun Device.getRomName(): String? {
    return deviceRom
}

/**
 * Counts non-sharing homes across the whole homeInfoList, including homes that getCanShowHomeList
 * would skip; a null list gives 0.
 */
fun UserHomeInfos.getShareableHomeNum():Int{
    var count  = 0
    homeInfoList?.forEach {
        if (!it.isSharing()) {
            count ++
        }
    }
    return count
}

fun HomeInfo.getSharedDeviceNum():Int{
    var count  = 0
    devices?.forEach {
        if (it.albumEnabled) {
            count ++
        }
    }
    return count
}

/**
 * Returns a position in the filtered list, or null for an empty or null homeId or when nothing
 * matches; the return inside the lambdas exits the whole function.
 */
fun UserHomeInfos.getShowHomeIndexByHomeId(homeId: String?): Int?{
    return getCanShowHomeList().let {
        if (!TextUtils.isEmpty(homeId)) {
            (0 until it.size).forEach { position ->
                if (homeId == it[position].homeId) {
                    return position
                }
            }
        }
        null
    }
}

/**
 * A home sharing albumId wins and ends the loop; failing that, the first non-sharing home is
 * chosen, and failing both, 0. E.g. homes [sharing another album, not sharing, sharing albumId]
 * give 2; without the last home, 1. An empty list also gives 0.
 */
fun UserHomeInfos.getShowFirstShareHomeIndex(albumId: String):Int{
    var firstShareSelectHomeId = -1
    val enableSharingHomeList = getCanShowHomeList()
    for (home in enableSharingHomeList) {
        if (home.isSharing() && !TextUtils.isEmpty(home.albumId) && (home.albumId == albumId)) {
            firstShareSelectHomeId = enableSharingHomeList.indexOf(home)
            break
        }
        if (firstShareSelectHomeId < 0 && !home.isSharing()) {
            firstShareSelectHomeId = enableSharingHomeList.indexOf(home)
        }
    }
    if (firstShareSelectHomeId < 0) {
        firstShareSelectHomeId = 0 //不存在符合隐藏纬度的用来默认第一个
    }
    return firstShareSelectHomeId
}

/**
 * Unlike getShowFirstShareHomeIndex there is no fallback: it returns -1 when no shown home shares
 * albumId.
 */
fun UserHomeInfos.getShowShareHomeIndex(albumId: String):Int{
    var indexOf = -1
    val enableSharingHomeList = getCanShowHomeList()
    enableSharingHomeList.forEach {
        if (it.isSharing() && !TextUtils.isEmpty(it.albumId) && it.albumId.equals(albumId)) {
            indexOf = enableSharingHomeList.indexOf(it)
            return indexOf
        }
    }
    return indexOf
}

/**
 * Counts distinct non-null deviceRom values: devices with roms a, a, null, b give 2.
 */
fun HomeInfo.getHomeRoomNum():Int{
  val roomContainer = LinkedHashSet<String>()
    devices?.forEach {
        it.deviceRom?.apply {
            roomContainer.add(this)
        }
    }
    return roomContainer.size
}

fun HomeInfo?.canSelectHome(): Boolean {
    return this?.character == ShareAlbumContract.HOME_CHARACTER.TYPE_HOME_OWNER.type
}

/**
 * Builds a new list on each call and logs each home it leaves out.
 */
fun UserHomeInfos.getCanShowHomeList(): MutableList<HomeInfo> {
    val enableSharingHomeList = mutableListOf<HomeInfo>()
    homeInfoList?.forEach {
        if (it.canSelectHome()) {
            enableSharingHomeList.add(it)
        } else {
            "ignore this home since self is member".logi(ShareAlbumHomeSelectFragment.TAG)
        }
    }
    return enableSharingHomeList
}

/**
 * Builds each UserInfo from userId, then copies nickname, icon, status and request type into it. A
 * null or empty sharer list is logged and gives an empty list.
 */
fun SharerUserInfos.toCloudUserInfos(): List<UserInfo> {
    if (!userInfos.isNullOrEmpty()){
        return mutableListOf<UserInfo>().also {
            userInfos?.forEach { sharerUserInfoBean ->
                it.add(UserInfo(sharerUserInfoBean.userId).apply {
                    miliaoNick = sharerUserInfoBean.nickName
                    miliaoIconUrl = sharerUserInfoBean.icon
                    userShareStatus = sharerUserInfoBean.status
                    inviteType = sharerUserInfoBean.requestType
                })
            }
        }
    } else {
       "empty userInfo while convert to cloudUserInfo".logw("SharerUserInfos")
    }
    return emptyList()
}
