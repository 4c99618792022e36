/*
 * Builds and cleans up the zip files uploaded for AI creation, all kept in one upload folder on
 * external storage. compressAndSplit gets the zip path from createAndGetPhotoZipFilePath and
 * writes the zip with doCompress, unless a non-empty zip of that name already exists. When the zip
 * is larger than FILE_MAX_SIZE, getBlockFileList cuts it into numbered part files.
 * deleteUploadFileByTrainId gathers the upload file names of failed images as names to keep, and
 * deleteAllUploadFile removes every other entry in the folder.
 */
package com.miui.gallery.ai.utils

import android.text.TextUtils
import com.miui.gallery.ai.bean.AiUploadBaseFileInfo
import com.miui.gallery.ai.bean.AiUploadBaseImageInfo
import com.miui.gallery.ai.bean.AiUploadFile
import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.util.FileUtils
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logw
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * 10 * 1024 * 1024 = 10,485,760 bytes, used both as the split threshold and as the size of each
 * part's read buffer.
 */
const val FILE_MAX_SIZE = 10 * 1024 * 1024
/**
 * 32 KiB, used as the stream buffer size and as the copy buffer in doCompress.
 */
const val BUFFER_MAX_SIZE = 32 * 1024

class ZipUtils {
    companion object {
        private const val TAG = "ZipUtils"

        /**
         * Deletes the upload files in the upload folder, keeping those referenced by failed
         * images whose image token differs from the given one.
         */
        fun deleteUploadFileByTrainId(imageToken: String? = null) {
            ThreadManager.getMiscPool()
            val failImages: MutableList<PersonImage> = ArrayList()
            failImages.addAll(AiImageDBHelper.queryUploadFileFailImage())

            val allUploadFile = mutableListOf<String>()
            failImages.forEach {
                // With the default null, images whose token is also null are left out too, because
                // TextUtils.equals treats two nulls as equal.
                if (!TextUtils.equals(it.imageToken, imageToken)) {
                    val uploadFileName = AiImageDataWrapUtils.getUploadFileNameFromExtra(it.extras)
                    allUploadFile.add(uploadFileName)
                }

            }
            // The collected names are the ones to keep, not the ones to delete.
            deleteAllUploadFile(allUploadFile)

        }

        fun deleteAllUploadFile(excludeFileName: List<String>) {
            // This folder path matches the one in createAndGetPhotoZipFilePath, and the two must
            // stay the same.
            val folderName = "/sdcard/Android/data/com.miui.gallery/files/ai_creation" + File.separator + "uploadFile"

            val uploadFileFolder = File(folderName)
            // A missing folder, or a plain file at that path, leaves nothing to clean.
            if (!uploadFileFolder.exists() || uploadFileFolder.isFile) {
                return
            }

            val listFiles = uploadFileFolder.listFiles()
            if (listFiles != null) {
                for (item in listFiles) {
                    // Matching is exact on the file name, so a part file is kept only if its own
                    // name is in the list.
                    if (!excludeFileName.contains(item.name)) {
                        AiGalleryUtil.deleteFile(item)
                    }
                }
            }
        }


        fun createAndGetPhotoZipFilePath(zipFileName: String): String {
            val rootPath =
                "/sdcard/Android/data/com.miui.gallery/files/ai_creation" + File.separator + "uploadFile"
            val folder = File(rootPath)
            if (!folder.exists()) {
                // The mkdirs result is only logged, and the path is returned even if the folder
                // could not be created.
                val result = folder.mkdirs()
                DefaultLogger.i(
                    TAG,
                    "getPhotoZipFilePath: mkdirs result is $result"
                )
            }
            DefaultLogger.d(
                TAG,
                "getPhotoZipFilePath: zip parent folder is exists ${folder.exists()}"
            )
            // For zipFileName "abc" this returns the upload folder path followed by "/abc.zip".
            return rootPath + File.separator + "$zipFileName.zip"
        }


        /**
         * Compresses the given files into a zip in the upload folder, reusing an existing
         * non-empty zip of the same name, and splits it into parts when it is larger than
         * [FILE_MAX_SIZE].
         */
        fun compressAndSplit(
            uploadMateDataInfoList: ArrayList<AiUploadBaseImageInfo>,
            uploadFileInfoList: ArrayList<String>,
            albumName: String,
            uploadFileName: String
        ): AiUploadFile? {
            val startTime = System.currentTimeMillis()
            val zipLocalPath = createAndGetPhotoZipFilePath(
                if (TextUtils.isEmpty(uploadFileName)) {
                    // With an empty upload name, a new name is built from the current time in
                    // milliseconds and the album name's hash.
                    System.currentTimeMillis().toString() + "_" + albumName.hashCode()
                } else {
                    uploadFileName
                }
            )
            val zipPathFile = File(zipLocalPath)
            val doCompressSuccess: Boolean = when {
                // An existing non-empty zip is reused as it is, so a repeat call with the same
                // name skips compression.
                zipPathFile.exists() && zipPathFile.length() > 0L -> {
                    true
                }
                else -> {
                    val fileAllList = ArrayList<String>()
                    for (filePath in uploadFileInfoList) {
                        fileAllList.add(filePath)
                    }
                    doCompress(fileAllList, zipLocalPath)
                }
            }

            // This is true when at least one source path was given. It decides whether the
            // single-file list below is filled or left empty.
            val hasMetaData = uploadFileInfoList.isNotEmpty()

            return if (!doCompressSuccess) {
                DefaultLogger.w(
                    TAG,
                    "compressAndSplit:compress fail"
                )
                null
            } else if (zipPathFile.length() > FILE_MAX_SIZE) {
                // If splitting fails, the part list is empty and no upload file is returned.
                getBlockFileList(zipPathFile).takeIf { it.isNotEmpty() }?.let {
                    // The whole zip's size and hash go together with the list of parts, and each
                    // part carries its own size and hash.
                    AiUploadFile(
                        zipLocalPath,
                        zipPathFile.length(),
                        FileUtils.getSha256(zipLocalPath),
                        uploadMateDataInfoList,
                        it
                    )
                }
            } else {
                // With no source paths, this stays null and an empty list is passed on instead.
                val fileList: MutableList<AiUploadBaseFileInfo>? =
                    ArrayList<AiUploadBaseFileInfo>().run {
                        if (!hasMetaData) {
                            null
                        } else {
                            this
                        }
                    }

                fileList?.let {
                    // A zip that is not split is described as one block, with part number 1.
                    it.add(
                        (AiUploadBaseFileInfo(
                            zipLocalPath,
                            zipPathFile.length(),
                            FileUtils.getSha256(zipLocalPath),
                            1
                        ))
                    )
                }

                AiUploadFile(
                    zipLocalPath,
                    zipPathFile.length(),
                    FileUtils.getSha256(zipLocalPath),
                    uploadMateDataInfoList, fileList ?: ArrayList()
                )
            }.also {
                // This runs after every branch, including the null result.
                DefaultLogger.d(
                    TAG,
                    "compressAndSplit:cost time is ${System.currentTimeMillis() - startTime}"
                )
            }
        }

        fun doCompress(sourceFilesList: List<String>, zipLocalPath: String): Boolean {
            val zipFile = File(zipLocalPath)
            var zos: ZipOutputStream? = null
            // Stored without compression; each entry is prefixed with its index
            try {
                zos = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile), BUFFER_MAX_SIZE))
                zos.setLevel(Deflater.NO_COMPRESSION)
                val buffer = ByteArray(BUFFER_MAX_SIZE)
                var bis: BufferedInputStream? = null
                // The entry prefix is the file's position in the source list, so skipped paths
                // leave gaps. Files with the same name from different folders still get distinct
                // entries, such as "0_a.jpg" and "2_a.jpg".
                for ((index, fileItem) in sourceFilesList.withIndex()) {
                    val file = File(fileItem)
                    try {
                        // Missing paths and directories are skipped without logging.
                        if (!file.exists() || file.isDirectory) {
                            continue
                        }
                        bis = BufferedInputStream(FileInputStream(file), BUFFER_MAX_SIZE)
                        val mEntry = ZipEntry("${index}_${file.name}")
                        zos.putNextEntry(mEntry)
                        var count: Int
                        // read returns -1 at end of file, which ends the copy. A read of 0 bytes
                        // writes nothing.
                        while (bis.read(buffer).also { count = it } >= 0) {
                            zos.write(buffer, 0, count)
                        }
                    } catch (e: Exception) {
                        "compress file maybe failed: $fileItem".logw(TAG)
                    } finally {
                        // Each source stream is closed once its own file is finished, whether the
                        // copy succeeded or not.
                        IoUtils.close(bis)
                    }
                }
                // True is returned once the loop ends, even if some files were skipped or failed
                // to copy.
                return true
            } catch (e: Exception) {
                DefaultLogger.e(TAG, e)
                // This is reached mainly when the zip file itself cannot be opened for writing.
                return false
            } finally {
                // Closing the zip stream finishes the archive, so the zip is only complete after
                // this point.
                IoUtils.close(zos)
            }
        }

        /**
         * Reads the file in chunks of up to FILE_MAX_SIZE bytes and writes each chunk to its own
         * file. When each read fills the buffer, a 25 MiB zip yields .part1 and .part2 at 10 MiB
         * each and .part3 at 5 MiB.
         */
        fun getBlockFileList(file: File): List<AiUploadBaseFileInfo> {
            val result = mutableListOf<AiUploadBaseFileInfo>()
            var bis: BufferedInputStream
            try {
                bis = BufferedInputStream(FileInputStream(file))
            } catch (e: Exception) {
                DefaultLogger.e(
                    TAG,
                    "getBlockFileList:exception $e"
                )
                // If the file can't be opened, an empty list is returned, and compressAndSplit
                // then returns null.
                return result
            }

            try {
                val chunkBuffer = ByteArray(FILE_MAX_SIZE)
                var part = 1
                var bytesRead = bis.read(chunkBuffer)
                // The loop ends when read returns -1 at end of file.
                while (bytesRead > 0) {
                    // Part paths add ".partN" to the zip path, and N starts at 1.
                    val path = "${file.path}.part$part"
                    var bos: BufferedOutputStream? = null
                    try {
                        bos = BufferedOutputStream(FileOutputStream(path))
                        bos.write(chunkBuffer, 0, bytesRead)
                        bos.flush()
                    } finally {
                        IoUtils.close(bos)
                    }
                    // Each part's size is read back from disk, and its hash is computed from its
                    // own file.
                    result.add(AiUploadBaseFileInfo(path, File(path).length(), FileUtils.getSha256(path), part))
                    part++
                    bytesRead = bis.read(chunkBuffer)
                }

            } catch (e: Exception) {
                // Parts written before the error stay on disk, and an empty list is returned.
                DefaultLogger.e(TAG, "getBlockFileList:exception $e")
                result.clear()
            } finally {
                IoUtils.close(bis)
            }

            return result
        }
    }
}
