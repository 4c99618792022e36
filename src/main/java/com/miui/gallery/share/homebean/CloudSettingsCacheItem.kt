/*
 * Holds one row of cloud settings as HomeInfoCache.newValue builds it. Sync tags and flags are
 * kept as numbers and sync data as raw strings, while the home and sharer JSON columns arrive
 * already parsed into UserHomeInfos and SharerUserInfos. All properties are mutable and have no
 * defaults.
 */
package com.miui.gallery.share.homebean

class CloudSettingsCacheItem(
    var id: Int,
    var accountName: String?,
    var accountType: String?,
    var syncTag: Int,
    var isSync: Int,
    var isSyncOnlyOnWifi: Int,
    var shareSyncTagAlbumList: Long,
    var shareSyncTagAlbumInfo: Long,
    var shareSyncTagImageList: Long,
    var shareSyncTagUserList: Long,
    var ownerSyncTagUserList: Long,
    var syncInfo: String?,
    var shareSyncInfo: String?,
    var cloudTabNewFlag: Long,
    var faceWatermark: Long,
    var faceSyncToken: String?,
    var userHomeInfos: UserHomeInfos?,
    var sharerUserInfos: SharerUserInfos?
) {
    /**
     * Lists all eighteen properties; equals and hashCode are not overridden, so two items compare
     * by identity.
     */
    override fun toString(): String {
        return "CloudSettingsCacheItem(id=$id, accountName=$accountName, accountType=$accountType, syncTag=$syncTag, isSync=$isSync, isSyncOnlyOnWifi=$isSyncOnlyOnWifi, shareSyncTagAlbumList=$shareSyncTagAlbumList, shareSyncTagAlbumInfo=$shareSyncTagAlbumInfo, shareSyncTagImageList=$shareSyncTagImageList, shareSyncTagUserList=$shareSyncTagUserList, ownerSyncTagUserList=$ownerSyncTagUserList, syncInfo=$syncInfo, shareSyncInfo=$shareSyncInfo, cloudTabNewFlag=$cloudTabNewFlag, faceWatermark=$faceWatermark, faceSyncToken=$faceSyncToken, userHomeInfos=$userHomeInfos, sharerUserInfos=$sharerUserInfos)"
    }


}
