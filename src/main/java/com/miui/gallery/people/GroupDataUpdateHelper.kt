/*
 * Keeps the people page's group entry in step with the database. updateGroupData queries the group
 * rows for one id, then inserts, replaces or removes the group title and group item in both the
 * full list and the shown list. The index from findShownGroupIndex decides which branch runs. The
 * full list is changed in place, while the shown list is rebuilt as a new list and posted, so
 * observers get it asynchronously.
 */
package com.miui.gallery.people

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.adapter.PeopleDataFactory
import com.miui.gallery.adapter.PeopleDataFactory.PeopleAlbumAdapterData
import com.miui.gallery.adapter.util.PeopleAlbumDataHelper
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger

import kotlin.math.min

class GroupDataUpdateHelper {
    fun updateGroupData(
        showData: MutableLiveData<MutableList<PeopleAlbumAdapterData>>,
        allData: MutableList<PeopleAlbumAdapterData>,
        groupId: String
    ) {
        val context = GalleryApp.sGetAndroidContext()
        val selection =
            """
            localId = ?
        """.trimIndent()
        // Maps rows whose localId equals groupId to group album entries; an empty result means the
        // group has no data left.
        val groupData = SafeDBUtil.safeQuery(
            context,
            PeoplePageViewModel.GROUP_DATA_URI,
            null,
            selection,
            arrayOf(groupId),
            null) { cursor ->
            PeopleDataFactory.buildGroupAlbumFromCursor(cursor,false)
        }
        // A result of -1 means no group item is currently shown.
        val groupIndex = findShownGroupIndex(showData)
        DefaultLogger.w(TAG, "updateGroup: group data index is $groupIndex")
        if (groupIndex < 0) {
            if (groupData.isNotEmpty()) {
                val newData = mutableListOf<PeopleAlbumAdapterData>()
                val groupTitle = context.getString(R.string.group_name)
                newData.add(PeopleAlbumDataHelper.generateTileData(groupTitle))
                newData.add(PeopleAlbumDataHelper.aggregateGroupData(groupData))
                // Puts the title and group item in front of all existing entries, then refills
                // allData in place so the caller's list sees the new order.
                newData.addAll(allData)
                allData.clear()
                allData.addAll(newData)
                if (showData.value != null) {
                    // Keeps the previously shown count plus the two new entries, capped at the
                    // full size: with 10 shown and 32 in newData, the first 12 are posted.
                    showData.postValue(newData.subList(0, min(showData.value!!.size + 2, newData.size)))
                } else {
                    showData.postValue(newData.subList(0, 2))
                }
            }
        } else {
            if (groupData.isEmpty()) {
                val newShowData = mutableListOf<PeopleAlbumAdapterData>()
                newShowData.addAll(showData.value!!)
                // Both lists lose every group item and group title, not only the one at
                // groupIndex.
                removeGroupData(newShowData, groupIndex)
                removeGroupData(allData, groupIndex)
                showData.postValue(newShowData)
            } else {
                val newShowData = mutableListOf<PeopleAlbumAdapterData>()
                val data = showData.value
                newShowData.addAll(data!!)
                val newGroupData = PeopleAlbumDataHelper.aggregateGroupData(groupData)
                newShowData[groupIndex] = PeopleAlbumDataHelper.aggregateGroupData(groupData)
                // Writes the same index in allData, which relies on the group item sitting at the
                // same position in both lists.
                allData[groupIndex] = newGroupData
                showData.postValue(newShowData)
            }
        }
    }

    /**
     * Collects matches first, then removes them, because the list cannot be modified while forEach
     * is iterating it; every data type 2 entry and every title equal to the group name goes.
     */
    fun removeGroupData(list: MutableList<PeopleAlbumAdapterData>, groupDataIndex: Int) {
        val removeList = mutableListOf<PeopleAlbumAdapterData>()
        list.forEach { item ->
            when(item.dataType) {
                2 -> removeList.add(item)
                PeopleDataFactory.VIEW_TYPE_TITLE -> {
                    if (TextUtils.equals(item.text,
                            GalleryApp.sGetAndroidContext().getString(R.string.group_name))) {
                        removeList.add(item)
                    }
                }
            }
        }
        if (removeList.isNotEmpty()) {
            list.removeAll(removeList)
        }
    }

    fun findShownGroupIndex(data: MutableLiveData<MutableList<PeopleAlbumAdapterData>>): Int {
        var index = -1
        if (data.value.isNullOrEmpty()) {
            return index
        }
        // Scans the whole list, so when several items have data type 2, the last index wins.
        data.value!!.forEachIndexed { ind, item ->
            if (item.dataType == 2) {
                index = ind
            }
        }
        return index
    }
    companion object {
        private const val TAG = "GroupDataUpdateHelper"
    }
}
