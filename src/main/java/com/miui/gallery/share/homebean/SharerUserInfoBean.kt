/*
 * Holds one sharer entry mapped through Gson's SerializedName, which toCloudUserInfos later turns
 * into a UserInfo. Value equality covers all ten properties, so SharerUserInfos lists compare
 * element by element. Only userId and relationText take JSON keys that differ from their names.
 */
package com.miui.gallery.share.homebean

import com.google.gson.annotations.SerializedName

class SharerUserInfoBean {
    var autoUpdate: String? = null

    var icon: String? = null

    var nickName: String? = null

    var peopleId: String? = null

    var relation: String? = null

    /**
     * Filled from JSON key requestValue; it is private without a getter, so only equals, hashCode
     * and toString see it.
     */
    @SerializedName(value = "requestValue")
    private var relationText: String? = null

    var requestType: String? = null

    var status: String? = null

    var tag: String? = null

    /**
     * Filled from JSON key sharerId and passed to the UserInfo constructor in toCloudUserInfos.
     */
    @SerializedName(value = "sharerId")
    var userId: String? = null
        private set
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SharerUserInfoBean) return false

        if (autoUpdate != other.autoUpdate) return false
        if (icon != other.icon) return false
        if (nickName != other.nickName) return false
        if (peopleId != other.peopleId) return false
        if (relation != other.relation) return false
        if (relationText != other.relationText) return false
        if (requestType != other.requestType) return false
        if (status != other.status) return false
        if (tag != other.tag) return false
        if (userId != other.userId) return false

        return true
    }

    /**
     * Combines the same ten properties as equals, using a factor of 31; null strings count as 0.
     */
    override fun hashCode(): Int {
        var result = autoUpdate.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + nickName.hashCode()
        result = 31 * result + peopleId.hashCode()
        result = 31 * result + relation.hashCode()
        result = 31 * result + relationText.hashCode()
        result = 31 * result + requestType.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + tag.hashCode()
        result = 31 * result + userId.hashCode()
        return result
    }

    override fun toString(): String {
        return "SharerUserInfoBean(autoUpdate=$autoUpdate, icon=$icon, nickName=$nickName, " +
                "peopleId=$peopleId, relation=$relation, relationText=$relationText, " +
                "requestType=$requestType, status=$status, tag=$tag, userId=$userId)"
    }

}
