/*
 * Wraps the sharer JSON that HomeInfoCache parses from column 17: a family owner flag and the list
 * under key sharers. Both setters are private, so the values come from deserialization.
 */
package com.miui.gallery.share.homebean

import com.google.gson.annotations.SerializedName

class SharerUserInfos {

    @SerializedName(value = "isFamilyOwner")
    var isFamilyOwner: Boolean = false
        private set

    @SerializedName(value = "sharers")
    var userInfos: List<SharerUserInfoBean>? = null
        private set
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SharerUserInfos) return false

        if (userInfos != other.userInfos) return false
        if (isFamilyOwner != other.isFamilyOwner) return false

        return true
    }

    /**
     * A null userInfos hashes as 0, which matches equals treating two null lists as equal.
     */
    override fun hashCode(): Int {
        var result = userInfos.hashCode()
        result = 31 * result + isFamilyOwner.hashCode()
        return result
    }

    override fun toString(): String {
        return "SharerUserInfos(userInfos=$userInfos, isFamilyOwner=$isFamilyOwner)"
    }


}
