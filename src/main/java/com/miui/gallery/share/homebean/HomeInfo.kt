/*
 * Describes one home: the user's character in it, its devices, its ids and the album it shares, if
 * any. Extension functions in HomeInfoKt read these fields to decide sharing state. equals and
 * hashCode cover all eight properties, so homes compare by value.
 */
package com.miui.gallery.share.homebean

class HomeInfo {
    var character: String? = null

    /**
     * equals compares this as a list, so order matters and each Device is checked with
     * Device.equals.
     */
    var devices: List<Device>? = null

    var homeName: String? = null

    var homeId: String? = null

    var homeOwnerId: String? = null
    /**
     * isSharing treats a home as sharing only when both this and albumId are non-null.
     */
    var albumCreatorId: String? = null
    var albumId: String? = null
    var shareState: String? = null
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeInfo) return false

        if (character != other.character) return false
        if (devices != other.devices) return false
        if (homeName != other.homeName) return false
        if (homeId != other.homeId) return false
        if (homeOwnerId!=other.homeOwnerId) return false
        if (albumCreatorId!=other.albumCreatorId) return false
        if (albumId != other.albumId) return false
        if (shareState != other.shareState) return false

        return true
    }

    override fun hashCode(): Int {
        var result = character.hashCode()
        result = 31 * result + devices.hashCode()
        result = 31 * result + homeName.hashCode()
        result = 31 * result + homeId.hashCode()
        result = 31 * result + homeOwnerId.hashCode()
        result = 31 * result + albumCreatorId.hashCode()
        result = 31 * result + albumId.hashCode()
        result = 31 * result + shareState.hashCode()
        return result
    }

    override fun toString(): String {
        return "HomeInfo(character=$character, devices=$devices, homeName=$homeName, " +
                "homeId=$homeId, homeOwnerId=$homeOwnerId, albumCreatorId=$albumCreatorId, albumId=$albumId, shareState=$shareState)"
    }


}
