/*
 * Wraps the home list read from JSON key homeInfos, which the HomeInfoKt extensions filter and
 * index; equality is list equality, so order and every HomeInfo field count.
 */
package com.miui.gallery.share.homebean

import com.google.gson.annotations.SerializedName

class UserHomeInfos {


    @SerializedName(value = "homeInfos")
    var homeInfoList: List<HomeInfo>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserHomeInfos) return false

        if (homeInfoList != other.homeInfoList) return false

        return true
    }

    override fun hashCode(): Int {
        return homeInfoList.hashCode()
    }

    override fun toString(): String {
        return "UserHomeInfos(homeInfoList=$homeInfoList)"
    }

}
