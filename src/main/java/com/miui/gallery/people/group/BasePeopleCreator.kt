/*
 * Gives each people-group creator the same entry point, which loads every GroupInfo row and hands
 * those groups to the subclass's onSaveResult together with an empty pair list. The companion
 * holds two helpers that the subclasses share: one checks a server cluster id and the other maps a
 * face flag to an image flag. getMediaList turns a one-column cursor into a list of ids.
 */
package com.miui.gallery.people.group

import android.database.Cursor

abstract class BasePeopleCreator : IGroupCreator {

    override fun create() {
        val existGroupList = PeopleGroupCreateManager.getExistGroups("select * from GroupInfo ")
        onSaveResult(arrayListOf(), existGroupList)
    }

    companion object {
        fun serverClusterIdIsIntegerNumber(serverClusterId: String): Boolean {
            // The whole string must be one or more digits, so "123" gives true, while "12a" and an
            // empty string give false.
            return serverClusterId.matches("\\d+".toRegex())
        }

        /**
         * 获取图片在分组中的本地标志
         * @param faceFlag FaceInfo表中的faceFlag，为4或8时使用原标识，否则置为1
         * @return 返回GroupImageInfo表中的 mLocalFlag
         */
        fun getImageLocalFlag(faceFlag: Int?): Int {
            return if (faceFlag != null && (faceFlag == 4 ||
                    faceFlag == 8)
            ) faceFlag else 1
        }
    }

    abstract fun onSaveResult(
        list: List<Pair<String, String>>,
        existList: List<GroupInfo>
    )

    /**
     * Collects column 0 of every row. It returns null rather than an empty list when the cursor is
     * null or has no rows, and it leaves closing the cursor to the caller.
     */
    fun getMediaList(cursor: Cursor?): MutableList<String>? {
        var availableMediaList: ArrayList<String>? = null
        if (cursor != null && cursor.moveToFirst()) {
            availableMediaList = ArrayList()
            do {
                availableMediaList.add(cursor.getString(0))
            } while (cursor.moveToNext())
        }
        return availableMediaList
    }
}
