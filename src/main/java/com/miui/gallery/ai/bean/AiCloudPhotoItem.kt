/*
 * Holds one cloud photo as a selectable list item of type 4, with value equality over all four
 * constructor fields.
 */
package com.miui.gallery.ai.bean

class AiCloudPhotoItem(val id:Int,val sha256:String,val trainId:String,val flag:Int):AiSelectItem(4) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AiCloudPhotoItem) return false

        if (id != other.id) return false
        if (sha256 != other.sha256) return false
        if (trainId != other.trainId) return false
        if (flag != other.flag) return false

        return true
    }

    override fun hashCode(): Int {
        // Fields are folded in declaration order with multiplier 31, so reordering them changes
        // the hash but not equality.
        var result = id.hashCode()
        result = 31 * result + sha256.hashCode()
        result = 31 * result + trainId.hashCode()
        result = 31 * result + flag.hashCode()
        return result
    }

    override fun toString(): String {
        return "AiCloudPhotoItem(id=$id, sha256=$sha256, trainId=$trainId, flag=$flag)"
    }


}
