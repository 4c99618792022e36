/*
 * Decides which local album a restored item belongs to. If the album row exists and has a local
 * path, it may revive that album's flag and keeps its id. Otherwise it builds a folder path from
 * the item's existing parent folder, or from the restore folder, creates the folder if needed, and
 * gets or creates the matching album row. getRecoveryDestFolder maps an album id and a relative
 * path to an absolute folder.
 */
package com.miui.gallery.googlecloud.utils

import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.scanner.core.scanner.MediaScannerHelper
import com.miui.gallery.storage.FileOperation
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy
import com.miui.gallery.util.BaseFileUtils
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StorageUtils
import com.miui.gallery.util.logger.DefaultLogger
import java.io.File

object AlbumUtils {
    /**
     * Returns the id of the album to use. If no album could be resolved, it falls back to
     * localGroupId parsed as a Long, which throws for non-numeric input.
     */
    fun checkRestoreAlbum(context: Context, localGroupId: String, localImagePath: String?): Long {
        val album = CloudUtils.getAlbum(GalleryCloudUtils.ALBUM_URI, context, "_id", localGroupId)
        if(album != null && !TextUtils.isEmpty(album.localPath)){
            // 相册已标记删除，恢复相册的 localFlag
            if (album.localFlag == 2L || album.localFlag == -1L) {
                ContentValues().apply {
                    // The update is filtered by this album's _id, so only this row is revived.
                    put("localFlag", 8)
                    SafeDBUtil.safeUpdate(context, GalleryContract.Album.URI, this,"_id=$localGroupId",null)
                }
            }
        } else {
            // A missing or empty image path falls back to the restore folder without touching
            // storage.
            val relativePath = if(TextUtils.isEmpty(localImagePath)){
                SyncDataHelper.RESTORED
            }else{
                FileOperation.begin("AlbumUtils","checkRestoreAlbum").use {
                    // Checking that the file exists keeps the item in its current folder. A file
                    // that has gone falls back to the restore folder.
                    val documentFile = it.getDocumentFile(localImagePath!!, IStoragePermissionStrategy.Permission.QUERY)
                    // 数据存在，获取数据的父目录
                    if(documentFile!=null && documentFile.exists()){
                        StorageUtils.getRelativePath(context,BaseFileUtils.getParentFolderPath(localImagePath))
                    }else{
                        SyncDataHelper.RESTORED
                    }
                }
            }
            // When no album row exists, id 0 is passed, so the path is always placed under primary
            // storage.
            val albumPath = getRecoveryDestFolder(if (album != null) album.id.toLong() else 0L, relativePath!!)
            if (!TextUtils.isEmpty(albumPath)) {
                // The directory is created before the album query, so the album row points at a
                // folder that exists.
                if (!File(albumPath).exists()) {
                    FileOperation.begin("AlbumUtils","checkRestoreAlbum").use {
                        it.ensureDirAction(albumPath, false).run()
                    }
                }
                // A null result only logs a warning, and execution falls through to returning
                // localGroupId.
                val albumInfo = MediaScannerHelper.queryOrInsertAlbum(context, albumPath)
                if(albumInfo != null){
                    return albumInfo.mId
                }else{
                    DefaultLogger.w("GlobalSync--SyncDataHelper", "query or insert album for [%s] failed.", albumPath)
                }
            }
        }
        return localGroupId.toLong()
    }

    fun getRecoveryDestFolder(albumId: Long, relativePath: String?): String {
        val relativePathRet: String
        // -1000: 私密相册
        if(albumId == -1000L) {
            // For the secret album the relative path is ignored and a fixed folder in prior
            // storage is used.
            relativePathRet = StorageUtils.getPathInPriorStorage("MIUI/Gallery/cloud/secretAlbum")
        } else {
            // For any other id the relative path is resolved under the primary storage root, for
            // example Restored becomes that root plus Restored.
            relativePathRet = StorageUtils.getFilePathUnder(StorageUtils.getPrimaryStoragePath(), relativePath)
        }
        return relativePathRet
    }
}
