/*
 * Provides stateless helpers for the people and pet page: choosing the page title from which
 * cluster types exist, replacing a person or group cover from a picker result, enlarging pet face
 * regions, and giving duplicate cluster names numeric suffixes. The title is picked by one grouped
 * query over the people data URI, with follow-up queries through hasPeopleOrPetData or
 * hasPeopleType only when that pass finds nothing for a type. Cover replacement does its database
 * write on the work handler and shows its toast on the main thread. Renaming feeds
 * getAllPeopleNameList into generateNumberNewName, then writes the result through
 * GalleryEntityManager.
 */
package com.miui.gallery.people.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.glide.util.FaceRegionRectF
import com.miui.gallery.people.PeoplePageViewModel
import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.ui.album.common.ReplaceAlbumCoverUtils
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.UriUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.face.FaceCursorHelper
import com.miui.gallery.util.logger.DefaultLogger

class PeopleAndPetUtil {
    companion object {
        /**
         * Returns the people-and-pets label when both kinds of cluster exist, the pet label for
         * pets only, and the people label otherwise, including when nothing is found.
         */
        fun getFeaturedPeopleAndPetTitle(): String {
            var hasPet = false
            var hasPeople = false
            val uri = UriUtil.appendLimit(PeoplePageViewModel.PEOPLE_DATA_URI, 1000, 0)
            // The always-true condition lets the selection carry a GROUP BY clause
            SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                uri, null, "1757035726000=1757035726000 group by clusterType", null, null) { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        if (FaceCursorHelper.isPetCluster(cursor)) {
                            hasPet = true
                        } else {
                            hasPeople = true
                        }
                    } while (cursor.moveToNext())
                }
                // Reads the size reported in the cursor extras, falling back to 0 when the cursor
                // or its extras are absent; with 0 no follow-up query runs.
                var originSize = cursor?.extras?.getInt("originalDataSize") ?: 0

                // When one row is reported but the grouped pass saw neither type, people are
                // checked first and pets only if no people were found.
                if (originSize == 1 && !hasPeople && !hasPet) {
                    hasPeople = hasPeopleOrPetData()
                    if (!hasPeople) {
                        hasPet = hasPeopleOrPetData(false)
                    }
                }
                // With more than one row, neither type seen means a full scan for both, while a
                // single missing type gets its own targeted query.
                if (originSize > 1 && !hasPeople && !hasPet) {
                    val pair = hasPeopleType()
                    hasPeople = pair.first
                    hasPet = pair.second
                } else if (originSize > 1 && !hasPeople) {
                    hasPeople = hasPeopleOrPetData()
                } else if (originSize > 1 && !hasPet) {
                    hasPet = hasPeopleOrPetData(false)
                }
            }
            return if (hasPet && hasPeople) {
                ResourceUtils.getString(R.string.people_and_pets)
            } else if (hasPet) {
                ResourceUtils.getString(R.string.search_sub_pet)
            } else if (hasPeople) {
                ResourceUtils.getString(R.string.people_page_label)
            } else {
                ResourceUtils.getString(R.string.people_page_label)
            }
        }

        /**
         * The people selection also counts rows whose clusterType is NULL; the result is false
         * when the cursor has no extras, has no rows, or the query yields null.
         */
        fun hasPeopleOrPetData(isPeople: Boolean = true): Boolean {
            var selection = "(clusterType IS NULL OR clusterType != 'PET')"
            if (!isPeople) {
                selection = "clusterType = 'PET'"
            }
            return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                UriUtil.appendLimit(PeoplePageViewModel.PEOPLE_DATA_URI, 1000, 0), null, selection, null, null) { cursor ->
                (cursor != null && cursor.extras != null && cursor.count > 0)
            } ?: false
        }

        /**
         * Scans only the clusterType column and returns the pair as (people, pets), stopping early
         * once both have been seen.
         */
        fun hasPeopleType(): Pair<Boolean, Boolean> {
            var hasPet = false
            var hasPeople = false
            SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                UriUtil.appendLimit(PeoplePageViewModel.PEOPLE_DATA_URI, 1000, 0), arrayOf("clusterType"), null, null, null) { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        if (FaceCursorHelper.isPetCluster(cursor)) {
                            hasPet = true
                        } else {
                            hasPeople = true
                        }
                        if (hasPeople && hasPet) {
                            break
                        }
                    } while (cursor.moveToNext())
                }
            }
            return Pair(hasPeople, hasPet)
        }

        /**
         * A null intent returns silently, while an empty or missing pick list shows the failure
         * toast at once without touching the database.
         */
        fun handleActivityResultByReplacePeopleCover(context: Context, data: Intent?) {
            if (data == null) {
                return
            }
            val list = data.getParcelableArrayListExtra<BasePickItem>("internal_simple_picker_result")
            val groupId = data.getStringExtra("local_id_of_album")
            val collectionType = data.getIntExtra("extra_pick_collection_type", 0)
            data.getBooleanExtra("extra_album_type_pet", false)
            val isEmpty = list.isNullOrEmpty()
            // Only the first picked item becomes the cover.
            val pickItem = list?.firstOrNull()
            if (!isEmpty) {
                ThreadManager.getWorkHandler().post(Runnable {
                    // Type 1 replaces a single person's face cover, type 2 replaces a group cover
                    // and also passes the item's serverId, and any other type yields 0, which the
                    // main-thread block reports as a failure.
                    val result = when (collectionType) {
                        1 -> {
                            ReplaceAlbumCoverUtils.replacePeopleFaceCover(groupId, pickItem?.id.toString())
                        }
                        2 -> {
                            ReplaceAlbumCoverUtils.replacePeopleGroupCover(groupId, pickItem?.id.toString(), pickItem?.serverId)
                        }
                        else -> {
                            0
                        }
                    }
                    ThreadManager.runOnMainThread {
                        if (result > 0) {
                            ToastUtils.makeText(context, R.string.operation_replace_album_cover_status_success)
                        } else {
                            ToastUtils.makeText(context, R.string.pick_people_cover_fail)
                            DefaultLogger.e("PeopleAndPetUtil", "set people or pet or group cover exception;groupId:$groupId")
                        }
                    }
                })
            } else {
                ToastUtils.makeText(context, R.string.pick_people_cover_fail)
            }
        }

        @JvmStatic
        fun resizeFaceRegion(faceRegion: FaceRegionRectF?): FaceRegionRectF? {
            if (faceRegion == null) {
                return null
            }
            if (!faceRegion.isPetFace) {
                return faceRegion
            }
            var widthOffSet = getResizedValue(faceRegion.left, faceRegion.right)
            val heightOffSet = getResizedValue(faceRegion.top, faceRegion.bottom)
            return FaceRegionRectF(faceRegion.left - widthOffSet, faceRegion.top - heightOffSet, faceRegion.right + widthOffSet, faceRegion.bottom + heightOffSet, faceRegion.orientation)
        }

        /**return the offset value of the last surrounding*/
        fun getResizedValue(start: Float, end: Float): Float {
            // A span that already touches the left or right edge is left unchanged.
            if (start == 0F || end == 1F) return 0F
            val width: Float = end - start
            val widthOffSet = width / 2
            val centerX: Float = start + widthOffSet
            val newWidth = width * 1.5F / 2
            return if (centerX > 0.5F) {
                if (centerX + newWidth <= 1) {
                    newWidth - widthOffSet
                } else {
                    1 - end
                }
            } else {
                if (centerX - newWidth >= 0) {
                    newWidth - widthOffSet
                } else {
                    start
                }
            }
        }

        fun getPeopleAndPetTitleFromCache(): String {
            // TextUtils.isEmpty covers both a null and an empty stored title, so either falls back
            // to the people label.
            var featuredPeopleAndPetTitle = GalleryPreferences.Face.getPeopleAndPetTitle()
            if (TextUtils.isEmpty(featuredPeopleAndPetTitle)) {
                featuredPeopleAndPetTitle = ResourceUtils.getString(R.string.people_page_label)
            }
            return featuredPeopleAndPetTitle
        }

        /**
         * Returns the number of rows updated, or 0 without writing when no free suffixed name is
         * found.
         */
        fun updatePeopleAndPetName(faceClusterInfo: FaceClusterInfo): Int {
            val list = getAllPeopleNameList()
            var newName = generateNumberNewName(list, faceClusterInfo.faceName)
            if (TextUtils.isEmpty(newName)) {
                return 0
            }
            DefaultLogger.w("PeopleAndPetUtil", "has repeat name ${faceClusterInfo.faceName} to $newName")
            return GalleryEntityManager.getInstance().update(FaceClusterInfo::class.java,
                ContentValues().apply {
                    put("faceName", newName)
                },
                "_id = " + faceClusterInfo.rowId, null)
        }

        fun getAllPeopleNameList(): ArrayList<String> {
            val allPeopleRepeatName = ArrayList<String>()
            // The selection skips clusters whose names are null or empty, and null elements in the
            // result are skipped as well.
            val allPeopleList = PeopleDBUtils.queryFaceClusterInfoIgnoreClusterCenter("faceName IS NOT NULL AND faceName != ''", null, null, null, null)
            if (BaseMiscUtil.isValid(allPeopleList)) {
                allPeopleList.forEach {
                    it?.faceName?.let { faceName -> allPeopleRepeatName.add(faceName) };
                }
            }
            return allPeopleRepeatName
        }

        /**
         * Tries the name with suffixes 1 through 100 in order and returns the first one not
         * already in the list, or null when all 100 are taken.
         */
        fun generateNumberNewName(allName: List<String?>, repeatName: String?): String? {
            for (n in 1 until 101) {
                val newName = repeatName + n
                if (!allName.contains(newName)) {
                    return newName;
                }
            }
            return null
        }

        /**
         * Collects the numeric suffixes already used after repeatName and picks the lowest free
         * one. Example: "Tom1", "Tom3" and "Tommy" give suffixes [1, 3] ("my" is not numeric), so
         * "Tom2" is returned.
         */
        fun generateNewName(allName: List<String>, repeatName: String): String {
            val allNameSet: MutableSet<String> = allName.toMutableSet()
            allNameSet.remove(repeatName)
            val allHasNameList = mutableListOf<Int>()
            allNameSet.forEach {
                if (it.startsWith(repeatName)) {
                    var suffixStr = it.replaceFirst(repeatName, "")
                    if (isIntegerNumber(suffixStr)) {
                        allHasNameList.add(suffixStr.toInt())
                    }
                }
            }
            return if (allHasNameList.isEmpty()) {
                repeatName + "1"
            } else {
                repeatName + generateSuffix(allHasNameList)
            }
        }

        /**
         * Sorts the caller's list in place, then returns 1 if it is free, otherwise the first gap
         * or one past the maximum. Example: [4, 1, 2] sorts to [1, 2, 4], and the gap between 2
         * and 4 gives 3. A single entry skips the sort: [1] gives 2 and [3] gives 1. Duplicates
         * such as [1, 1] do not count as a gap, so the result is 2.
         */
        fun generateSuffix(list: MutableList<Int>): Int {
            if (list.size == 1) {
                return if (list[0] > 1) 1 else 2
            }
            list.sort()
            if (list[0] > 1) {
                return 1
            }
            for (i in 1 until list.size) {
                if (list[i] - list[i - 1] > 1) {
                    return list[i - 1] + 1
                }
            }
            return list[list.size - 1] + 1
        }

        /**
         * Matches only a whole string made of digits, so a sign, space or decimal point fails.
         */
        fun isIntegerNumber(text: String): Boolean {
            val regex = Regex("\\d+")
            return regex.matches(text)
        }

        /**
         * if is pet face, return 1
         * otherwise, return 0
         */
        @JvmStatic
        fun getFaceType(isPetFace: Boolean): Int {
            return if (isPetFace) {
                1
            } else {
                0
            }
        }

        /**
         * Any petify value other than 1 or 5 maps to 13.
         */
        fun getPeopleAndPetType(petify: Int): Int {
            return when(petify) {
                1 -> 12
                5 -> 14
                else -> 13 // default
            }
        }
    }

}
