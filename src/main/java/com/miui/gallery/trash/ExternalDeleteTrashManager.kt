/*
 * Handles a media file deleted by another app. Files in folders the scanner would not scan are
 * skipped. Otherwise the path is looked up in the cloud table, and either the matching cloud
 * record is deleted or MediaScannerService is asked to put the file into the global trash bin.
 * After either branch, a hidden copy of the file in the trash bin folder is removed if the source
 * is still a file or the deleting package or parent folder is in a block set. All state lives in
 * the companion object, including isDeleteInCloudFromSyncOrNot, which each cloud hit overwrites.
 */
package com.miui.gallery.trash

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import com.miui.gallery.GalleryApp
import com.miui.gallery.provider.CloudUtils
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.scanner.core.MediaScannerService
import com.miui.gallery.scanner.core.scanner.MediaScannerHelper
import com.miui.gallery.storage.FileOperation
import com.miui.gallery.storage.constants.StorageConstants
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException
import com.miui.gallery.util.BackgroundServiceHelper
import com.miui.gallery.util.BaseFileUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StorageUtils
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import java.io.File
import java.nio.file.Paths

class ExternalDeleteTrashManager {
    companion object {

        /**
         * Deletions by these packages lead to removal of the hidden trash copy even when the
         * source file no longer exists.
         */
        val PKG_DELETE_BLACK_SET = hashSetOf(
                "com.miui.huanji", "com.miui.backup"
        )

        /**
         * Parent folder paths treated like PKG_DELETE_BLACK_SET; the entry is resolved against
         * primary storage once, when the companion is initialised.
         */
        val PATH_DELETE_BLACK_SET = hashSetOf(
                StorageUtils.getPathInPrimaryStorage("Pictures/Gallery/sharer")
        )

        private val filePath = StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM
        val GLOBAL_TRASH_DIR by lazy {
            (Environment.getExternalStorageDirectory().toString() + "/DCIM/.globalTrash/").logi("ExternalDeleteTrashManager")
        }
        val context = GalleryApp.sGetAndroidContext()

        /**
         * Serves both as a column index into the query projection and as an index into the
         * flattened result list; each row adds two entries in projection order, so result[0] and
         * result[1] are the first matching row's _id and serverId.
         */
        val CLOUD_ID_IN_TRASH = 0
        val SERVER_ID_IN_CLOUD = 1
        /**
         * Shared across calls and rewritten on each cloud hit, then passed on to
         * CloudUtils.deleteById.
         */
        var isDeleteInCloudFromSyncOrNot = 1

        fun handleExternalDelete(originPath: String, operatePackage: String, bundle: Bundle?) {
            // A missing global trash folder is only logged, and processing continues.
            if (!File(GLOBAL_TRASH_DIR).exists()) "global trash not exist".logi("ExternalDeleteTrashManager")
            // A non-scannable parent ends the call before the trash-copy cleanup below; a path
            // with no parent skips this check.
            if (Paths.get(originPath).parent != null) {
                if (!MediaScannerHelper.isScannableDirectory(Paths.get(originPath).parent.toFile())) {
                    "Image root path have [.nomedia] , do nothing".logw("ExternalDeleteTrashManager")
                    return
                }
            }
            "Start to search elevant information : $originPath , Delete package is : $operatePackage".logw("ExternalDeleteTrashManager")
            // Matches rows whose local file or thumbnail file is the deleted path; the block
            // returns null when there are no rows, so an empty list never reaches the branch
            // below.
            val result = SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, arrayOf("_id", "serverId"), "localFile = ? or thumbnailFile = ?", arrayOf(originPath, originPath), null) {
                if (it != null && it.count > 0) {
                    val result = arrayListOf<String>()
                    while (it.moveToNext()) {
                        result.add(it.getString(CLOUD_ID_IN_TRASH))
                        result.add(it.getString(SERVER_ID_IN_CLOUD))
                    }
                    result
                } else null
            }
            // Already recorded in the cloud table: delete the record directly
            if (result != null && result.size > 0 && bundle == null) {
                // Only the first matching row is used even when several match, and a non-null
                // bundle forces the scanner branch. Example: a first row with _id "12" and a null
                // serverId sets the value to 1 and deletes id 12.
                isDeleteInCloudFromSyncOrNot = if (result[SERVER_ID_IN_CLOUD] == null) 1 else 0
                "Image is in Cloud, Delete Method is : $isDeleteInCloudFromSyncOrNot".logw("ExternalDeleteTrashManager")
                "External Delete Result is ${CloudUtils.deleteById(context, isDeleteInCloudFromSyncOrNot, 93, longArrayOf(result[CLOUD_ID_IN_TRASH].toLong()))}".logw("ExternalDeleteTrashManager")
            } else {
                "Image is not in Cloud".logw("ExternalDeleteTrashManager")
                // Let the scanner service add the file to the global trash bin
                BackgroundServiceHelper.startForegroundServiceIfNeed(context, Intent(context, MediaScannerService::class.java).putExtra("key_external_scan_trash", originPath).putExtra("key_all_media_massage_for_global_trash", bundle).putExtra("key_operator_package_name", operatePackage))
            }
            // Runs after both branches; a missing storage permission only skips the cleanup and is
            // logged, while other exceptions propagate.
            try{
                deleteTrashFileIfNeed(originPath,operatePackage)
            } catch (e:StoragePermissionMissingException) {
                "move file to trash failed for permission missing".logi("ExternalDeleteTrashManager")
            }
        }

        @Throws(StoragePermissionMissingException::class)
        fun deleteTrashFileIfNeed(originPath: String, operatePackage: String) {
            // Example: for a source named a.jpg the trash bin copy looked for is .a.jpg, and
            // parent is the folder holding a.jpg.
            val fileName = "." + BaseFileUtils.getFileName(originPath)
            val dstPath = BaseFileUtils.concat(TrashManager.getTrashBinPath(), fileName)
            val parent = BaseFileUtils.getParentFolderPath(originPath)
            // use closes the operation on exit, including when an action throws.
            FileOperation.begin("ExternalDeleteTrashManager").use {
                val srcExist = it.checkAction(originPath)
                val deleteDst = it.deleteAction(dstPath)
                // isFile is read only after run() reports the source exists, since &&
                // short-circuits; a block-set match bypasses the source check.
                if ((srcExist.run() && srcExist.documentFile.isFile) ||
                        PKG_DELETE_BLACK_SET.contains(operatePackage) ||
                        PATH_DELETE_BLACK_SET.contains(parent)
                ) {
                    val dstFile = deleteDst.documentFile
                    // The hidden copy is deleted only when it exists as a regular file; otherwise
                    // nothing is removed.
                    if (dstFile != null && dstFile.isFile) {
                        deleteDst.run()
                    }
                }
            }
        }
    }
}
