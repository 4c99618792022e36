/*
 * Keeps a list of local image photos with a special-type tag, sorted by time, and finds those
 * taken within a minute of a given item. The list is loaded when the activity reaches CREATED and
 * reloaded on each media content change, both through queryAllPhotosWithFaceRoi. Both loads store
 * the result on the main thread. init registers the lifecycle observer and the event subscription,
 * and onDestroy removes them. Lookups read dataProvider.fieldData.mCurrent and depend on its
 * ascending createTime order.
 */
package com.miui.gallery.ui.photoPage.bars.data

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.sqlite.db.SupportSQLiteDatabase
import com.miui.gallery.GalleryApp
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.model.BaseDataItem
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FaceRoiPhotoManager(
    private val activity: FragmentActivity,
    private val dataProvider: DataProvider
) : DefaultLifecycleObserver {
    private val tableName = "cloud"
    private val projection = arrayOf("_id", "mixedDateTime", "localFile")
    /**
     * Ascending order is required because binarySearch and the forward scan assume createTime
     * never decreases along the list.
     */
    private val sortOrder = "mixedDateTime ASC"
    /**
     * Keeps non-empty local image files whose specialTypeFlagsNew contains the tag. It also drops
     * listed localFlag values, except localFlag 0 rows with serverStatus custom or recovery.
     */
    private val selection = "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND instr(specialTypeFlagsNew, ':1072:') > 0 AND localFile IS NOT NULL AND trim(localFile) != '' AND mimeType LIKE 'image%'"


    // Reloads the face ROI photo list whenever media content changes
    private val eventObserver = GalleryForegroundEventObserver.Builder().withModule(
        IGalleryEventContract.Module.Media).onModuleContentChanged { _ ->
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // The read runs on IO inside the activity's lifecycleScope, so it is cancelled when
            // the activity is destroyed.
            val db = GalleryDBHelper.getInstance(GalleryApp.sGetAndroidContext()).readableDatabase
            val faceRoiPhotoItemList = queryAllPhotosWithFaceRoi(db)
            withContext(Dispatchers.Main) {
                dataProvider.viewModelData.faceRoiPhotoItems = faceRoiPhotoItemList
            }
        }
    }.build()

    init {
        // Suspends until the lifecycle is at least CREATED, then does the initial load.
        activity.lifecycleScope.launchWhenCreated {
            val faceRoiPhotoItemList = withContext(Dispatchers.IO) {
                val db = GalleryDBHelper.getInstance(GalleryApp.sGetAndroidContext()).readableDatabase
                queryAllPhotosWithFaceRoi(db)
            }
            dataProvider.viewModelData.faceRoiPhotoItems = faceRoiPhotoItemList
        }
        activity.lifecycle.addObserver(this)
        GalleryEventBus.getInstance().subscribeForegroundEvent(eventObserver)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        activity.lifecycle.removeObserver(this)
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(eventObserver)
    }

    // Collects paths of face ROI photos taken within one minute of the given item
    fun getNearbyPhotosWithFaceRoiTag(dataItem: BaseDataItem): ArrayList<String> {
        val pathList: ArrayList<String> = ArrayList()
        // A null list yields an empty result; otherwise run just unwraps it to a non-null value.
        val faceRoiPhotoItems = dataProvider.fieldData.mCurrent.faceRoiPhotoItems.run {
            if (this == null) {
                return pathList
            } else {
                return@run this
            }
        }
        // The window is createTime ± 60000 ms, inclusive at both ends. Example: createTime 100000
        // with stored times [30000, 45000, 120000, 170000] gives a lower bound of 40000 and index
        // 1.
        val index = binarySearch(faceRoiPhotoItems, dataItem.createTime - 1000 * 60.toLong())
        // -1 means every stored time is before the lower bound.
        if(index < 0) return pathList

        var curIndex = index
        // In the example, 45000 and 120000 are added because each is at most 160000. 170000 stops
        // the scan, so two paths are returned.
        while (curIndex < faceRoiPhotoItems.size && faceRoiPhotoItems[curIndex].createTime <= dataItem.createTime + 1000 * 60) {
            pathList.add(faceRoiPhotoItems[curIndex].path)
            curIndex++
        }
        DefaultLogger.d(TAG, "getNearbyPhotosWithFaceRoiTag item: ${dataItem.key}, pathList: ${TextUtils.join(",", pathList)}")
        return pathList
    }

    fun queryAllPhotosWithFaceRoi(database: SupportSQLiteDatabase?): ArrayList<FaceRoiPhotoItem> {
        val faceRoiPhotoItemList: ArrayList<FaceRoiPhotoItem> = ArrayList()
        SafeDBUtil.safeQuery(database, tableName, projection,  selection, null, sortOrder) { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                DefaultLogger.d(TAG, "queryAllPhotosWithFaceRoi count: ${cursor.count}")
                do {
                    // Indices follow projection, where 1 is mixedDateTime and 2 is localFile.
                    val createTime: Long = cursor.getLong(1)
                    val path: String = cursor.getString(2)
                    faceRoiPhotoItemList.add(FaceRoiPhotoItem(createTime, path))
                } while (cursor.moveToNext())
            }
        }

        return faceRoiPhotoItemList
    }

    // Returns the index of the first item whose createTime is at least key, or -1 if none
    fun binarySearch(list: List<FaceRoiPhotoItem>, key: Long): Int {
        var left = 0
        // An empty list makes right -1, so -1 is returned without looping.
        var right = list.size - 1
        var index = -1
        while (left <= right) {
            val mid = left + (right - left) / 2
            // On a match, the search records mid and keeps narrowing left for an earlier one.
            // Example: with [10, 20, 20, 30] and key 20, mid 1 matches, so index is 1 and right is
            // 0. Then mid 0 holds 10, so left becomes 1 and the search returns 1.
            if (list[mid].createTime >= key) {
                right = mid - 1
                index = mid
            } else {
                left = mid + 1
            }
        }
        return index
    }

    companion object {
        const val TAG: String = "FaceRoiPhotoManager"
    }
}
