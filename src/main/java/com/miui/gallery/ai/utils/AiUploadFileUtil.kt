/*
 * Encrypts and uploads the blocks of an upload file in parallel. readyUploadFile decodes the
 * Base64 key and IV from the upload meta, then submits one task per block to the request thread
 * pool. Each task reads its block with getFileByteArray and hands it to doUpload, which encrypts
 * it, writes it to a temporary file through saveEncryptByteToFile and uploads that file. Each
 * block's outcome is reported to the count callback as 1 or -1, and the submitted futures are
 * collected for the caller.
 */
package com.miui.gallery.ai.utils

import android.util.Base64
import com.miui.gallery.ai.bean.AiUploadBaseFileInfo
import com.miui.gallery.ai.bean.AiUploadFile
import com.miui.gallery.ai.bean.UploadMeta
import com.miui.gallery.search.core.Consumer
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.logger.DefaultLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.Future
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * All functions sit in the companion object, so they are called on the class without an instance
 * and keep no state between calls.
 */
class AiUploadFileUtil {

    companion object {

        private const val TAG = "AiUploadFileUtil"

        fun readyUploadFile(
            uploadFile: AiUploadFile, uploadMeta: UploadMeta,
            futures: ArrayList<Future<*>>?, countCallBack: Consumer<Int>?
        ) {
            // The key and IV are decoded once here, and the same SecretKey and GCMParameterSpec
            // are passed to every block's task.
            val byteKey = Base64.decode(uploadMeta.key, Base64.DEFAULT)
            val secretKey: SecretKey = AESUtil.loadKey(byteKey)
            val byteIv = Base64.decode(uploadMeta.options.iv, Base64.DEFAULT)
            val gcmParameterSpec: GCMParameterSpec = AESUtil.loadGCMParameterSpec(byteIv)

            val uploadCount = uploadFile.blockInfo.size
            // With no blocks, nothing is submitted and a single 1 is reported, so a caller
            // counting callbacks still gets one result.
            if (uploadCount > 0) {
                uploadFile.blockInfo.forEach { file ->
                    run {
                        DefaultLogger.d(TAG, "ready to upload ${file.fileIndex}")
                        // submit returns at once, and the block is read, encrypted and uploaded on
                        // a pool thread, so countCallBack can be invoked from several threads
                        // concurrently and in any order.
                        val future = AiThreadManager.requestPool.asExecutorService().submit {
                            val originFile = File(file.filePath)
                            val fileByteArray = getFileByteArray(originFile)
                            var tmpCallback: Boolean? = null
                            fileByteArray?.let {
                                val uploadResult = doUpload(
                                    it,
                                    secretKey,
                                    gcmParameterSpec,
                                    file,
                                    originFile,
                                    uploadMeta
                                )
                                DefaultLogger.w(
                                    TAG,
                                    "readyUploadFile: upload part is ${file.fileIndex} uploadResult is $uploadResult"
                                )
                                // A block is reported as 1 when doUpload succeeded and as -1 when
                                // it failed.
                                if (uploadResult) {
                                    tmpCallback = countCallBack?.consume(1)
                                } else {
                                    tmpCallback = countCallBack?.consume(-1)
                                }
                            }
                            // Report a failure when the block could not be read or no result was given
                            if (tmpCallback == null) {
                                countCallBack?.consume(-1)
                            }
                        }

                        // futures is filled on the calling thread as tasks are submitted; with a
                        // null list, the caller has no handle to wait on or cancel the tasks.
                        futures?.add(future)
                    }
                }
            } else {
                countCallBack?.consume(1)
            }
        }

        /**
         * This returns true only if one of at most two upload attempts succeeds. For a block at
         * /data/part0, the ciphertext goes to /data/part0.temp, and the plaintext file is removed
         * once that temp file exists and is non-empty. The temp file is removed only after a
         * successful upload, so a failed block leaves just the encrypted copy on disk.
         */
        fun doUpload(
            fileByteArray: ByteArray,
            secretKey: SecretKey,
            gcmParameterSpec: GCMParameterSpec,
            file: AiUploadBaseFileInfo,
            originFile: File,
            uploadMeta: UploadMeta
        ): Boolean {
            val startEncryptTime = System.currentTimeMillis()
            val aesByteArray = AESUtil.encrypt(
                fileByteArray,
                secretKey,
                gcmParameterSpec
            )

            val tempFile = saveEncryptByteToFile("${file.filePath}.temp", aesByteArray)
            if (tempFile.exists() && tempFile.length() > 0) {
                AiGalleryUtil.deleteFile(originFile)
            }
            val endEncryptTime = System.currentTimeMillis()
            DefaultLogger.d(TAG, "doUpload:encrypt cost time is ${endEncryptTime - startEncryptTime}")

            var uploadFile = RequestUtils.uploadFile(tempFile, uploadMeta.trainId, file.fileIndex)
            // There is a single retry, and its result is final.
            if (!uploadFile) {
                DefaultLogger.w(TAG, "doUpload:retry upload")
                uploadFile = RequestUtils.uploadFile(
                    tempFile,
                    uploadMeta.trainId, file.fileIndex
                )
            }
            val endUploadTime = System.currentTimeMillis()
            DefaultLogger.d(TAG, "doUpload:upload cost time is ${endUploadTime - endEncryptTime}")
            DefaultLogger.w(
                TAG,
                "doUpload:upload result is $uploadFile, index is ${file.fileIndex}")

            if (uploadFile) {
                tempFile.delete()
            }
            return uploadFile
        }

        /**
         * Any existing file at path is replaced. On a write error, the stream is closed and the
         * file deleted, yet the File is still returned, so callers must check exists and length,
         * as doUpload does.
         */
        fun saveEncryptByteToFile(path: String, aesByteArray: ByteArray): File {
            var fos: FileOutputStream? = null
            val tempFile = File(path)
            if (tempFile.exists()) {
                tempFile.delete()
            }
            try {
                fos = FileOutputStream(tempFile)
                fos.write(aesByteArray)
                fos.flush()
            } catch (exception: Exception) {
                DefaultLogger.e(TAG, exception)
                IoUtils.close(fos)
                // Clearing fos keeps the finally block from closing the stream a second time.
                fos = null
                tempFile.delete()
            } finally {
                IoUtils.close(fos)
            }
            return tempFile
        }

        /**
         * The whole file is read into memory. This returns null when the file is missing or
         * reading throws, which readyUploadFile turns into a -1 report.
         */
        fun getFileByteArray(file: File): ByteArray? {
            if (!file.exists()) {
                return null
            }

            var inputStream: FileInputStream? = null
            try {
                inputStream = file.inputStream()
                return inputStream.readBytes()
            } catch (throwable: Throwable) {
                DefaultLogger.e(TAG, "getFileByteArray:exception $throwable", throwable)
            } finally {
                IoUtils.close(inputStream)
            }
            return null
        }

    }
}
