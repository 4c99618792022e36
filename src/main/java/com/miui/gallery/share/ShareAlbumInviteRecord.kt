/*
 * Keeps an in-memory record of which users have been invited to which shared album, keyed by the
 * album's server id. A single lazily created instance is shared through sInstance. add, remove and
 * hasInviteRecord all read or change the same map. Each of them logs a warning and stops when
 * either argument is null or empty.
 */
package com.miui.gallery.share

import android.text.TextUtils
import com.miui.gallery.util.logger.logw

class ShareAlbumInviteRecord {

    companion object {
        /**
         * SYNCHRONIZED mode makes sure only one instance is built, even when several threads ask
         * for it first at the same time.
         */
        val sInstance: ShareAlbumInviteRecord by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ShareAlbumInviteRecord()
        }
    }

    // key: album server id
    // value: invited user ids
    private val mRecord = HashMap<String, MutableSet<String>>()

    /**
     * Adds the user to the album's set and creates the set the first time the album is seen.
     * Adding the same user twice changes nothing, because the ids are kept in a set.
     */
    fun add(albumServerId: String?, inviteUserId: String?) {
        if (TextUtils.isEmpty(albumServerId) || TextUtils.isEmpty(inviteUserId)) {
            logw("invalid add args: serverId empty: ${TextUtils.isEmpty(albumServerId)}, userId empty: ${TextUtils.isEmpty(inviteUserId)}", "ShareAlbumInviteRecord")
            return
        }

        if (mRecord.containsKey(albumServerId)) {
            mRecord.get(albumServerId)?.add(inviteUserId!!)
        } else {
            val newValue = HashSet<String>().apply { add(inviteUserId!!) }
            mRecord.put(albumServerId!!, newValue)
        }
    }

    /**
     * Removing from an unknown album, or removing a user who is not in the set, does nothing. A
     * set that becomes empty stays in the map.
     */
    fun remove(albumServerId: String?, inviteUserId: String?) {
        if (TextUtils.isEmpty(albumServerId) || TextUtils.isEmpty(inviteUserId)) {
            logw("invalid remove args: serverId empty: ${TextUtils.isEmpty(albumServerId)}, userId empty: ${TextUtils.isEmpty(inviteUserId)}", "ShareAlbumInviteRecord")
            return
        }

        if (mRecord.containsKey(albumServerId)) {
            val userIds = mRecord.get(albumServerId)
            if (userIds?.contains(inviteUserId) == true) {
                userIds.remove(inviteUserId)
            }
        }
    }

    /**
     * Returns true only when the album's set holds the user. For example, after add("a", "u") it
     * returns true, and after a later remove("a", "u") it returns false.
     */
    fun hasInviteRecord(albumServerId: String, inviteUserId: String?): Boolean {
        if (TextUtils.isEmpty(albumServerId) || TextUtils.isEmpty(inviteUserId)) {
            logw("invalid check args: serverId empty: ${TextUtils.isEmpty(albumServerId)}, userId empty: ${TextUtils.isEmpty(inviteUserId)}", "ShareAlbumInviteRecord")
            return false
        }

        // The !! runs only after containsKey succeeds, and add never stores a null set.
        return mRecord.containsKey(albumServerId) && mRecord.get(albumServerId)!!.contains(inviteUserId)
    }
}
