package com.miui.gallery.adapter.util

import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.adapter.PeopleDataFactory
import com.miui.gallery.adapter.PeopleDataFactory.PeopleAlbum
import com.miui.gallery.adapter.PeopleDataFactory.PeopleAlbumAdapterData
import com.miui.gallery.adapter.PeopleDataFactory.isPetAlbum

class PeopleAlbumDataHelper {
    companion object {
        fun aggregateAlbumData(
            peopleData: List<PeopleDataFactory.PeopleAlbum>?,
            groupData: List<PeopleDataFactory.PeopleAlbum>?,
            showGroup: Boolean,
            faceName: String?
        ): List<PeopleAlbumAdapterData> {
            // Stays null when peopleData is null; the title choice below only reads it after
            // peopleData is known to be non-empty.
            var petGroupList: MutableList<PeopleAlbum>? = null
            if (peopleData != null) {
                petGroupList = java.util.ArrayList()
                for (peopleAlbum in peopleData) {
                    // Only pet albums are collected, so the title can tell an all-pet list, a
                    // mixed list and a people-only list apart.
                    if (isPetAlbum(peopleAlbum.albumType)) {
                        petGroupList.add(peopleAlbum)
                    }
                }
            }
            // Row order is fixed: the group title and group row come first, then the person title,
            // then one row per album.
            val resultData = java.util.ArrayList<PeopleAlbumAdapterData>()
            val context = GalleryApp.sGetAndroidContext()
            // Process group data (e.g., "Group" items)
            if (!groupData.isNullOrEmpty()) {
                // Add group title tile
                resultData.add(generateTileData(context.getString(R.string.group_name)!!))
                // Add group data information
                val groupDataInfo = PeopleAlbumAdapterData()
                    .apply {
                        // Type 2 packs the whole group list into one row instead of one row per
                        // album.
                        this.dataType = 2
                        this.albumList = groupData
                    }
                resultData.add(groupDataInfo)
            }

            // Process person data (e.g., "Person" items)
            if (!peopleData.isNullOrEmpty()) {
                // Add person/pet title tile
                if (!faceName.isNullOrEmpty()) {
                    // A non-empty faceName always replaces the computed title.
                    resultData.add(generateTileData(faceName))
                } else {
                    // For example, 3 pets out of 3 albums gives the pet title, 2 pets out of 5
                    // gives the people-and-pets title, and 0 pets gives the people title.
                    val titleResId = when {
                        !petGroupList.isNullOrEmpty() &&
                                petGroupList.size == peopleData.size -> R.string.search_sub_pet
                        !petGroupList.isNullOrEmpty() &&
                                petGroupList.size < peopleData.size -> R.string.people_and_pets
                        else -> R.string.people_page_label
                    }
                    resultData.add(generateTileData(context.getString(titleResId)))
                }

                // Add all people data as individual items
                resultData += peopleData.map { peopleData1 ->
                    PeopleAlbumAdapterData().apply {
                        this.singleAlbumData = peopleData1
                        this.dataType = 1
                    }
                }
            }

            return resultData
        }

        /**
         * Builds only the type 1 rows, with no title, and returns an empty list for empty input.
         */
        fun aggregatePeopleData(peopleData: List<PeopleDataFactory.PeopleAlbum>): List<PeopleAlbumAdapterData> {
            val resultData = java.util.ArrayList<PeopleAlbumAdapterData>()

            if (peopleData.isNotEmpty()) {
                // Add all people data as individual items
                resultData += peopleData.map { peopleData1 ->
                    PeopleAlbumAdapterData().apply {
                        this.singleAlbumData = peopleData1
                        this.dataType = 1
                    }
                }
            }

            return resultData
        }

        /**
         * Builds the same single type 2 row that aggregateAlbumData adds after the group title.
         */
        fun aggregateGroupData(groupData: List<PeopleDataFactory.PeopleAlbum>): PeopleAlbumAdapterData {
            return PeopleAlbumAdapterData().apply {
                this.albumList= groupData
                this.dataType = 2
            }
        }

        /**
         * Generate title tile data for group,person/pet
         */
        fun generateTileData(text: String): PeopleAlbumAdapterData {
            return PeopleAlbumAdapterData().apply {
                this.text = text
                this.dataType = PeopleDataFactory.VIEW_TYPE_TITLE
            }
        }

        /**
         * Calculates the difference between old and new data lists for PeopleAlbum objects.
         *
         * @param oldData The list of PeopleAlbum objects representing the current data.
         * @param newData The list of PeopleAlbum objects representing the new data.
         * @return A DiffUtil.Callback object that can be used to calculate the differences between the old and new data lists.
         */
        fun getPeopleGroupDiffCallback(oldData: List<PeopleDataFactory.PeopleAlbum>, newData: List<PeopleDataFactory.PeopleAlbum>): DiffUtil.Callback {
            return object : DiffUtil.Callback() {
                override fun getOldListSize(): Int {
                    return oldData.size
                }

                override fun getNewListSize(): Int {
                    return newData.size
                }

                /**
                 * Every old and new position counts as the same item, so changes are judged by
                 * content alone.
                 */
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    // Always return true to trigger content comparison.
                    return true
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldAlbum = getItem(oldData, oldItemPosition)
                    val newAlbum = getItem(newData, newItemPosition)
                    // Positions outside either list never count as unchanged.
                    if (oldAlbum == null || newAlbum == null) return false
                    return oldAlbum.equals(newAlbum)
                }

                fun getItem(
                    dataList: List<PeopleDataFactory.PeopleAlbum>,
                    position: Int,
                ): PeopleDataFactory.PeopleAlbum? {
                    return if (position in dataList.indices) dataList[position] else null
                }
            }
        }

        /**
         * Calculates the difference between old and new data lists for PeopleAlbumAdapterData objects.
         *
         * @param oldData The list of PeopleAlbumAdapterData objects representing the current data.
         * @param newData The list of PeopleAlbumAdapterData objects representing the new data.
         * @return A DiffUtil.Callback object that can be used to calculate the differences between the old and new data lists.
         */
        fun getDiffCallback(oldData: List<PeopleAlbumAdapterData>, newData: List<PeopleAlbumAdapterData>): DiffUtil.Callback {
            return object : DiffUtil.Callback() {
                override fun getOldListSize(): Int {
                    return oldData.size
                }

                override fun getNewListSize(): Int {
                    return newData.size
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    // A missing old item becomes -1, and a missing new item fails the check, so
                    // absent positions never match.
                    val oldType = getItem(oldData, oldItemPosition)?.dataType ?: -1
                    val newItem = getItem(newData, newItemPosition)
                    // Identity is the row type only, so any two rows of the same type are treated
                    // as the same item.
                    return newItem != null && oldType == newItem.dataType
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = getItem(oldData, oldItemPosition)
                    val newItem = getItem(newData, newItemPosition)
                    if (oldItem == null || newItem == null) return false
                    if (oldItem.dataType != newItem.dataType) return false
                    
                    return when (oldItem.dataType) {
                        // Titles compare by text; TextUtils.equals also treats two null texts as
                        // equal.
                        PeopleDataFactory.VIEW_TYPE_TITLE -> TextUtils.equals(oldItem.text, newItem.text)
                        // Type 2 group rows fall to the else branch, so they are always reported
                        // as changed and rebound.
                        1 -> oldItem.singleAlbumData.equals(newItem.singleAlbumData)
                        else -> false
                    }
                }

                fun getItem(
                    dataList: List<PeopleAlbumAdapterData>,
                    position: Int
                ): PeopleAlbumAdapterData? {
                    return if (position in dataList.indices) dataList[position] else null
                }
            }
        }
    }
}
