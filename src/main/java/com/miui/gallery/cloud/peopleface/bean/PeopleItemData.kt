package com.miui.gallery.cloud.peopleface.bean

import com.google.gson.annotations.SerializedName

/**
 * One member of a people group as the group's member JSON holds it: the person's server id.
 */
data class PeopleItemData(
    @SerializedName("serverId")
    val serverId: String?
)
