/*
 * Gson-mapped holder pairing a count with a list of PeopleItemData members.
 */
package com.miui.gallery.cloud.peopleface.bean

import com.google.gson.annotations.SerializedName

data class PeopleMemberData(
    @SerializedName("count")
    val count: Int,
    @SerializedName("member")
    val member: List<PeopleItemData>
)
