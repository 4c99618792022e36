/*
 * Flags photos in the cloud or shared-album table by server id and removes their local copies.
 * updateFileAndDB drives it: updateDB sets localFlag to 19 on the matching rows, the widgets are
 * refreshed for those ids, then deleteLocalFile reads the three file paths of the flagged rows and
 * deletes each one that is a regular file. isShare picks the table in every step, and
 * getSelectTipOffSelection builds a creator filter fragment for callers to append to their own
 * selection.
 */
package com.miui.gallery.util

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.gallerywidget.common.GalleryWidgetUtils
import com.miui.gallery.gallerywidget.common.MamlWidgetUpdater
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.storage.FileOperation

class TipOffUtils {
    companion object {
        private const val TAG = "TipOffUtils"
        private val FILE_PROJECTION = arrayOf(
            "microthumbfile",
            "thumbnailFile",
            "localFile"
        )

        /**
         * Returns null when no account name is set, otherwise a fragment starting with " AND " for
         * appending to another selection. Both variants require a serverId; the share variant also
         * accepts rows with no creator, while the other needs a non-empty creator different from
         * the account name.
         */
        fun getSelectTipOffSelection(isShare: Boolean): String? {
            return with(GalleryCloudUtils.getAccountName()) {
                when (this.isNullOrEmpty()) {
                    true -> null
                    false ->
                        if (isShare) {
                            // 创建者为空或不是当前账号的照片
                            " AND (creatorId IS NULL OR creatorId == '' OR creatorId != $this) AND " +
                                    "(serverId NOT NULL)"
                        } else {
                            // 创建者为其他账号的照片
                            " AND (creatorId NOT NULL " +
                                    "AND creatorId != '' " +
                                    "AND creatorId != $this) AND " +
                                    "(serverId NOT NULL)"
                        }
                }
            }
        }

        /**
         * Matches rows not yet carrying the flag value that updateDB writes; the clause is the
         * same for both tables.
         */
        private fun getNotSelectTipOffSelection(isShare: Boolean): String {
            return "(localFlag != 19)"
        }

        /**
         * 将删除照片的数据库条件整合在一起
         */
        private fun getDeleteFileSelection(isShare: Boolean, ids: List<String?>): String {
            // One placeholder per id, as in updateDB. Negates the condition above, so only rows
            // already flagged 19 are selected; updateDB must therefore run before deleteLocalFile.
            return "serverId IN (${ids.joinToString(",") { "?" }}) AND NOT " +
                    getNotSelectTipOffSelection(isShare)
        }

        /**
         * Widgets are refreshed after the flag is written and before files are removed, using the
         * same id list and table choice.
         */
        fun updateFileAndDB(ids: List<String?>, isShare: Boolean) {
            // update DB
            updateDB(ids, isShare)
            // update widget
            GalleryWidgetUtils.checkRefreshCustomWidgetByServerIdList(ids, isShare)
            MamlWidgetUpdater.refreshCustomWidgetByServerId(
                ids,
                isShare,
                "image_tip_off"
            )
            // delete local file
            deleteLocalFile(ids, isShare)
        }

        private fun updateDB(ids: List<String?>, isShare: Boolean) {
            // Nothing is updated when BaseMiscUtil.isValid rejects the list.
            if (!BaseMiscUtil.isValid(ids)) {
                return
            }
            val sValues = ContentValues().apply {
                put("localFlag", 19)
            }
            // Example: ids ["a", "b"] give "serverId IN (?,?)" with arguments "a" and "b"; a null
            // id is bound as the text "null".
            val select = "serverId IN " +
                    "(${ids.joinToString(",") { "?" }})"
            val selectArgs = ids.map { it.toString() }.toTypedArray()
            // Only the target URI differs between the branches; values, selection and arguments
            // are shared.
            if (isShare) {
                SafeDBUtil.safeUpdate(
                    GalleryApp.sGetAndroidContext(),
                    GalleryContract.ShareImage.SHARE_URI,
                    sValues,
                    select,
                    selectArgs
                )
            } else {
                SafeDBUtil.safeUpdate(
                    GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI,
                    sValues,
                    select,
                    selectArgs
                )
            }
        }

        private fun deleteLocalFile(ids: List<String?>, isShare: Boolean) {
            // The handler turns the matching rows into a flat list of non-empty paths from the
            // three projected columns.
            val fileList = if (isShare) {
                SafeDBUtil.safeQuery(
                    GalleryApp.sGetAndroidContext(), GalleryContract.ShareImage.SHARE_URI, FILE_PROJECTION,
                    getDeleteFileSelection(isShare, ids), ids.map { it.toString() }.toTypedArray(),
                    null, DeleteTipOffPicHandler()
                )
            } else {
                SafeDBUtil.safeQuery(
                    GalleryApp.sGetAndroidContext(), GalleryContract.Cloud.CLOUD_URI, FILE_PROJECTION,
                    getDeleteFileSelection(isShare, ids), ids.map { it.toString() }.toTypedArray(),
                    null, DeleteTipOffPicHandler()
                )
            }

            fileList.forEach {
                // Each path gets its own FileOperation, closed by use once that path is handled.
                FileOperation.begin(TAG).use { operation ->
                    val checkAction = operation.checkAction(it)
                    val deleteAction = operation.deleteAction(it)
                    // Deletion runs only when the check succeeds and both the checked and the
                    // delete-target documents are regular files, so directories and missing paths
                    // are skipped.
                    if (checkAction.run() && checkAction.documentFile.isFile) {
                        deleteAction.documentFile?.let { file ->
                            if (file.isFile) {
                                deleteAction.run()
                            }
                        }
                    }
                }
            }
        }

        /**
         * Reads columns by index, so FILE_PROJECTION order decides the read order; each row adds
         * up to three entries, and a path repeated across columns is added again.
         */
        internal class DeleteTipOffPicHandler : SafeDBUtil.QueryHandler<List<String>> {
            override fun handle(cursor: Cursor?): List<String> {
                val list = arrayListOf<String>()
                // A null or empty cursor yields an empty list.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Null or empty values are skipped; for example, a row with only a
                        // thumbnail and a local file adds two paths.
                        cursor.getString(0)?.let { path ->
                            if (TextUtils.isEmpty(path)) {
                                return@let
                            }
                            list.add(path)
                        }
                        cursor.getString(1)?.let { path ->
                            if (TextUtils.isEmpty(path)) {
                                return@let
                            }
                            list.add(path)
                        }
                        cursor.getString(2)?.let { path ->
                            if (TextUtils.isEmpty(path)) {
                                return@let
                            }
                            list.add(path)
                        }
                    } while (cursor.moveToNext())
                }
                return list
            }
        }
    }
}
