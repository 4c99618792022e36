/*
 * Applies a favorite state pulled from the cloud to a set of cloud ids that setCloudId must supply
 * first, then passes the state down the chain. It loads the cloud rows for those ids and asks the
 * favorites table whether any of them already has a row, giving one flag for the whole set. If a
 * row carries the favorite marker in editedColumns, the pull stops there. Otherwise it deletes,
 * updates or inserts favorites rows and writes a handling record for each affected id.
 */
package com.miui.gallery.googlecloud.operate.dataprocessor

import android.content.ContentValues
import com.miui.gallery.GalleryApp
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.googlecloud.utils.SyncDataHelper
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.FileHandleRecordHelper
import com.miui.gallery.util.GalleryUtils
import com.miui.gallery.util.logger.DefaultLogger

/**
 * @Description: Favorites changed processor, applies the favorite state pulled from the cloud
 * and writes the handling records of the affected files
 */
class FavoriteDataProcessor : BaseDataProcessor<Int, Boolean>() {

    private var mCloudIds: List<String>? = null

    /**
     * Returns false, skipping both the update and the next processor, when BaseMiscUtil.isValid
     * rejects the ids. Otherwise the result is whatever the next processor returns, or null when
     * there is none.
     */
    override fun process(favoriteState: Int): Boolean? {
        if (!BaseMiscUtil.isValid(mCloudIds)) {
            return false
        }
        handleFavoriteInfo(favoriteState, mCloudIds)
        return super.processorNext(favoriteState)
    }


    fun setCloudId(cloudIds: List<String>) {
        this.mCloudIds = cloudIds
    }

    /**
     * @param isFavorite 1: favorites, 0: cancel favorites
     */
    fun handleFavoriteInfo(isFavorite: Int, cloudIds: List<String>?) {
        if (!BaseMiscUtil.isValid(cloudIds)) {
            return
        }
        val context = GalleryApp.sGetAndroidContext()
        val imageList = CloudUtils.getItemsBy(context, "_id IN (${joinCloudIds(cloudIds!!)})")
        if (!BaseMiscUtil.isValid(imageList)) {
            DefaultLogger.e(getTag(), "imageList is empty")
            return
        }
        // This is true when the favorites table holds at least one row for any of the ids, so a
        // mix of favorited and unfavorited ids counts as favorited. Any other result is treated as
        // not favorited by the == true checks below.
        val alreadyFavoriteCloudIds = GalleryUtils.safeQuery(
            GalleryContract.Favorites.URI,
            arrayOf("_id"),
            String.format(
                "cloud_id IN (%s)",
                joinCloudIds(cloudIds)
            ),
            null,
            null
        ) { cursor ->
            null != cursor && cursor.count > 0
        }

        for (image in imageList) {
            val editCloudColumns = image.editedColumns
            // If this marker is found in a row's editedColumns, this pull stops before changing
            // any favorites.
            val favoriteEditedColumns = GalleryCloudUtils.transformToEditedColumnsElement(-1)
            if ((editCloudColumns != null) && editCloudColumns.contains(favoriteEditedColumns)) {
                // The marker is cleared only when the cloud state already agrees with the table,
                // for example isFavorite 1 with a favorites row, or 0 with none. The update covers
                // every row in the id set, not just this image.
                if (isFavorite == 1 && alreadyFavoriteCloudIds == true || isFavorite == 0 && alreadyFavoriteCloudIds != true) {
                    val contentValues = ContentValues()
                    contentValues.put(
                        "editedColumns",
                        editCloudColumns.replace(favoriteEditedColumns, "")
                    )
                    GalleryUtils.safeUpdate(
                        SyncDataHelper.cloudUri,
                        contentValues,
                        String.format("_id IN (%s)", joinCloudIds(cloudIds)),
                        null
                    )
                }
                // Returns after the first marked image whether or not the marker was cleared, so a
                // disagreeing cloud state is not applied in this pass.
                return
            }
        }

        // Unfavoriting deletes the favorites rows and records one removal per id, but only when
        // rows existed; with none there is nothing to do.
        if (isFavorite == 0) {
            if (alreadyFavoriteCloudIds == true) {
                DefaultLogger.d(getTag(), "unFavorite success cloudIds=$cloudIds")
                GalleryUtils.safeDelete(
                    GalleryContract.Favorites.URI,
                    String.format("cloud_id IN (%s)", joinCloudIds(cloudIds)),
                    null
                )
                cloudIds.forEach {
                    FileHandleRecordHelper.recordHandleRemoveFavoriate(null, getTag(), it.toLong(), 0L, 0L)
                }
            }
            return
        }

        val contentValues = ContentValues()
        contentValues.put("isFavorite", isFavorite)
        // Reached only for values other than 0. Existing rows get isFavorite set to the pulled
        // value; when there are no rows, only a value of 1 inserts anything.
        if (alreadyFavoriteCloudIds == true) {
            GalleryUtils.safeUpdate(
                GalleryContract.Favorites.URI,
                contentValues,
                String.format("cloud_id IN (%s)", joinCloudIds(cloudIds)),
                null
            )
        } else if (isFavorite == 1) {
            // Every image that is neither hidden nor deleted gets a favorites row.
            for (cloudImage in imageList) {
                // Media that has been hidden or deleted is skipped
                if (cloudImage.localFlag == 2 || cloudImage.serverStatus == "deleted") {
                    continue
                }
                // The same ContentValues is reused for every image, and each key is overwritten
                // before each insert.
                contentValues.put("cloud_id", cloudImage.id)
                contentValues.put("dateFavorite", System.currentTimeMillis())
                contentValues.put("source", 1)
                contentValues.put("isFavorite", 1)
                GalleryUtils.safeInsert(GalleryContract.Favorites.URI, contentValues)
                DefaultLogger.d(
                    getTag(),
                    "Favorite success cloudId=${cloudImage.id} fileName= ${cloudImage.fileName}"
                )
                // The record tag joins the source tag and this class's tag, so a source tag of
                // Pull gives Pull->GlobalSync--FavoriteDataProcessor.
                FileHandleRecordHelper.recordHandleAddFavoriate(
                    cloudImage.localFile,
                    "${getSourceTag()}->${getTag()}",
                    cloudImage.id.toLong(),
                    0L,
                    0L
                )
            }
        }
    }

    /**
     * Each id is parsed as a long and printed back, so ["12", "5"] gives 12,5 and "007" becomes 7.
     * A non-numeric id throws NumberFormatException.
     */
    private fun joinCloudIds(cloudIds: List<String>): String =
        cloudIds.joinToString(",") { it.toLong().toString() }

    private fun getTag() = "GlobalSync" + "--" + FavoriteDataProcessor::class.java.simpleName
}
