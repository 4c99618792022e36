/*
 * Converts face cluster centers, held as arrays of FaceSubClusterNode, to and from JSON text and
 * decides where that text is stored. On the write side, convertFaceClusterToString builds the
 * JSON. Then getShouldSaveClusterCenter or resetFaceClusterInfoContentValues writes text of at
 * least 1.5 MB to a "<clusterId>.center" file and puts the LOCAL_RESULT marker in its place. If
 * that write fails, the text is gzip-compressed instead. On the read side, formatClusterCenter
 * reverses this: it reads the file when it sees the marker, then tries plain JSON first and gzip
 * second. The methods that read or write files throw when called on the main thread.
 */
package com.miui.gallery.assistant.model

import android.content.ContentValues
import android.os.Looper
import android.text.TextUtils

import ch.qos.logback.core.util.CloseUtil

import com.google.gson.stream.JsonReader
import com.miui.gallery.storage.constants.StorageConstants
import com.miui.gallery.util.FileUtils
import com.miui.gallery.util.GsonForClusterCenterUtils
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.xiaomi.facecluster.FaceCluster

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.InputStreamReader
import java.io.StringReader
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

class ClusterCenterCompressUtil {


    companion object {
        private const val TAG = "ClusterCenterCompressUtil"

        /**
         * getClusterFilePath creates this directory on demand, while isFileExists checks it
         * without creating it.
         */
        val CENTER_PARENT_FILE_PATH: String =
            StorageConstants.RELATIVE_PATH_ALGORITHM_DATA + File.separator + "FaceClusterCenter"

        /**
         * 超过1.5MB的分类中心 存到文件
         */
        private const val BIG_CENTER_LIMIT_SIZE = 1.5f*1024f*1024f

        // 表示分类中心已存到本地文件，后续读取时，需要使用本地文件
        private const val CLUSTER_CENTER_SAVE_LOCAL_FLAG = "LOCAL_RESULT"


        /**
         * Streams a JSON array of {cluster_num, cluster_center} objects into nodes. It returns
         * null for null or empty input.
         */
        fun formatStr(json: String?): Array<FaceCluster.FaceSubClusterNode>? {
            if (TextUtils.isEmpty(json)) {
                return null
            }
            val jsonReader = JsonReader(StringReader(json))
            // Lenient mode accepts slightly malformed JSON instead of failing on it.
            jsonReader.isLenient = true
            try {
                val clusterNodeList = mutableListOf<FaceCluster.FaceSubClusterNode>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    jsonReader.beginObject()
                    // A node whose object has no cluster_num key gets 0.
                    var clusterNum = 0
                    val clusterCenterList = ArrayList<Float>()
                    while (jsonReader.hasNext()) {
                        when (jsonReader.nextName()) {
                            "cluster_center" -> {
                                jsonReader.beginArray()
                                while (jsonReader.hasNext()) {
                                    clusterCenterList.add(jsonReader.nextDouble().toFloat())
                                }
                                jsonReader.endArray()
                            }
                            "cluster_num" -> {
                                clusterNum = jsonReader.nextInt()
                            }
                        }
                    }
                    // Objects with no center values are dropped, so the result can be shorter than
                    // the JSON array.
                    if (clusterCenterList.isNotEmpty()) {
                        // FaceSubClusterNode is an inner class, so each node is built through a
                        // new FaceCluster instance.
                        clusterNodeList.add(
                            FaceCluster().FaceSubClusterNode(
                                clusterNum,
                                clusterCenterList.toFloatArray()
                            )
                        )
                    }
                    jsonReader.endObject()
                }
                jsonReader.endArray()
                return clusterNodeList.toTypedArray()
            } catch (exception: Exception) {
                exception.printStackTrace()
                DefaultLogger.w(TAG, "exception " + exception.message)
                // On any parse error, Gson parses the whole text again; the result is null if that
                // fails too.
                return gsonFormat(json)
            }finally {
                CloseUtil.closeQuietly(jsonReader)
            }
        }

        /**
         * Returns null instead of throwing when Gson cannot parse the text.
         */
        fun gsonFormat(json: String?): Array<FaceCluster.FaceSubClusterNode>? {
            return try {
                GsonUtils.fromJson(json, Array<FaceCluster.FaceSubClusterNode>::class.java)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Changes the values in place before a database write. If both keys are present and the
         * center is moved to a file, clusterCenter becomes the LOCAL_RESULT marker; otherwise the
         * values are left unchanged.
         */
        fun resetFaceClusterInfoContentValues(values: ContentValues?) {
            if(values == null) {
                return
            }
            try {
                if(values.containsKey("clusterCenter") && values.containsKey("clusterId")) {
                    val clusterId = values.getAsLong("clusterId")
                    val clusterCenter = values.getAsString("clusterCenter")
                    // A null id or center throws here; the catch below logs it and leaves the
                    // values unchanged.
                    if(clusterCenterSaveLocalSuccess(clusterId!!, clusterCenter!!)) {
                        // 数据太大，改成本地存储,标记读取方式
                        values.put("clusterCenter", CLUSTER_CENTER_SAVE_LOCAL_FLAG)
                    }
                }
            } catch (exception: Exception) {
                DefaultLogger.e(TAG, "resetFaceClusterInfoContentValues exception " + exception.message)
            }
        }

        /**
         * Measures the size in UTF-8 bytes. For example, text of 1,600,000 bytes is at least
         * 1,572,864 (1.5 × 1024 × 1024), so it is written to a file. Text of 1,000,000 bytes
         * returns false without any file I/O.
         */
        fun clusterCenterSaveLocalSuccess(clusterId: Long, clusterCenterStr: String) : Boolean {
            val length = clusterCenterStr.toByteArray().size
            var success = false
            if(length >= BIG_CENTER_LIMIT_SIZE) {
                success = saveClusterCenterToLocal(clusterId, clusterCenterStr)
            }
            return success
        }

        /**
         * Builds JSON by hand. For example, one node with cluster_num 3 and centers 0.5 and 1.0
         * gives [{"cluster_num":3,"cluster_center":[0.5,1.0]}]. A null or empty array returns
         * null.
         */
        fun convertFaceClusterToString(clusterNodes: Array<FaceCluster.FaceSubClusterNode>?) : String? {
            if(clusterNodes.isNullOrEmpty()) {
                return null
            }
            val builder = StringBuilder()
            builder.append("[")
            clusterNodes.forEach {
                builder.append("{\"cluster_num\":").append(it.cluster_num).append(",\"cluster_center\":").append("[")
                it.cluster_center.forEach { center ->
                    builder.append(center.toString()).append(",")
                }
                // Drops the comma after the last center value.
                builder.deleteCharAt(builder.length-1)
                builder.append("]},")
            }
            // Drops the comma after the last object.
            builder.deleteCharAt(builder.length-1)
            builder.append("]")
            val clusterCenterStr = builder.toString()
            try {
                // Parses the text back and keeps it only if the node count matches; on a mismatch
                // or an exception, the Gson serializer's output is returned instead.
                val clusters = formatStr(clusterCenterStr)
                if(clusters != null && clusters.size == clusterNodes.size) {
                    return clusterCenterStr
                }
                DefaultLogger.e(TAG, "convertFaceClusterToString to string by builder error")
            } catch (exception: Exception) {
                DefaultLogger.e(TAG, "convertFaceClusterToString exception " + exception.message)
            }
            return GsonForClusterCenterUtils.toString(clusterNodes)
        }

        /**
         * Gzips the text and returns the compressed bytes as a string. Null gives "", and any
         * failure returns the input unchanged.
         */
        fun compress(clusterCenterStr: String?): String {
            if (clusterCenterStr == null) return ""
            try {
                val bos = ByteArrayOutputStream()
                val gzip = GZIPOutputStream(bos)
                gzip.write(clusterCenterStr.toByteArray())
                gzip.close()
                // ISO-8859-1 maps each byte to exactly one char, so decompressString can get the
                // same bytes back with toByteArray(ISO_8859_1).
                return bos.toString(Charsets.ISO_8859_1.name())
            } catch (e: Exception) {
            }
            return clusterCenterStr
        }

        /**
         * Reverses compress. It returns "" for null input or on any failure, for example when the
         * text is not gzip data, and callers check for that "".
         */
        fun decompressString(zipText: String?): String {
            if (zipText == null) return ""
            try {
                val compressed = zipText.toByteArray(Charsets.ISO_8859_1)
                val bis = ByteArrayInputStream(compressed)
                val gis = GZIPInputStream(bis)
                val sb = StringBuilder()
                var len: Int
                val buffer = ByteArray(1024)
                while (gis.read(buffer).also { len = it } > 0) {
                    sb.append(String(buffer, 0, len, Charsets.UTF_8))
                }
                return sb.toString()
            } catch (e: Exception) {
            }
            return ""
        }


        /**
         * Picks the value to store for a cluster center. Null or empty gives "". If the file write
         * succeeds, it returns the marker. Otherwise it returns the compressed text when the text
         * is at least 1.5 MB, or the original text when it is smaller.
         */
        fun getShouldSaveClusterCenter(clusterId: Long, clusterCenterStr: String?): String {
            if (clusterCenterStr == null || clusterCenterStr.isEmpty()) {
                return ""
            }
            // 保存本地成功了，这里就不做数据库压缩了
            if(clusterCenterSaveLocalSuccess(clusterId, clusterCenterStr)) {
                return CLUSTER_CENTER_SAVE_LOCAL_FLAG
            }
            var targetCenterStr = clusterCenterStr
            // > 1.5MB
            val length = clusterCenterStr.toByteArray().size
            // clusterCenterSaveLocalSuccess already returned false, so a size this large means the
            // file write failed and the text goes to the database compressed instead.
            if (length >= BIG_CENTER_LIMIT_SIZE) {
                DefaultLogger.w(TAG, "$clusterId cluster center too large ,ready to compress")
                // compress
                val zipText = compress(clusterCenterStr)
                if (zipText != null) {
                    targetCenterStr = zipText
                }
            }
            return targetCenterStr
        }

        /**
         * Null, empty or the literal "null" gives null. Every decoding attempt below returns null
         * on failure, so the next attempt runs only when the earlier ones got nothing.
         */
        fun formatClusterCenter(clusterId: Long, clusterCenterStr: String?): Array<FaceCluster.FaceSubClusterNode>? {
            if (clusterCenterStr.isNullOrEmpty() || TextUtils.equals("null", clusterCenterStr)) {
                return null
            }

            var clusterCenter: Array<FaceCluster.FaceSubClusterNode>? = null
            // Under the marker, the file is read as UTF-8 first. Its content is parsed as JSON and
            // then as gzip text.
            if(CLUSTER_CENTER_SAVE_LOCAL_FLAG == clusterCenterStr) {
                val localTxt = readStringFromFile(clusterId, true)
                if(localTxt != null) {
                    clusterCenter = formatStr(localTxt)
                    // the local file can't be decode,maybe not the right encoding
                    if(clusterCenter == null) {
                        clusterCenter = formatStr(decompressString(localTxt))
                    }
                    // the local file center format error,try read by file reader
                    if(clusterCenter == null) {
                        // Next the same file is read again with FileReader's default charset, with
                        // the same two parse attempts.
                        val localTxtFileReader = readStringFromFile(clusterId, false)
                        if(localTxtFileReader != null) {
                            clusterCenter = formatStr(localTxtFileReader)
                            // the local file can't be decode,maybe not the right encoding
                            if(clusterCenter == null) {
                                clusterCenter = formatStr(decompressString(localTxtFileReader))
                            }
                        }
                    }
                }
            } else {
                // Text stored in the database may be plain JSON or compress output, so both are
                // tried.
                clusterCenter = formatStr(clusterCenterStr)
                if(clusterCenter == null) {
                    val decompressStr = decompressString(clusterCenterStr)
                    // decompressString gives "" for text that is not gzip, so that text is not
                    // parsed.
                    if(decompressStr.isNotEmpty()) {
                        clusterCenter = formatStr(decompressStr)
                    }
                }
            }
            return clusterCenter
        }


        // 保存到文件，路径为CENTER_PARENT_FILE_PATH/分类id.center
        /**
         * 如果返回true，需要更改数据库中的分类中心为CLUSTER_CENTER_SAVE_LOCAL_FLAG，后续会根据该flag去读取本地文件
         * 如果返回false,数据库中的分类中心正常存储，或者超过一定大小对进行压缩
         */
        fun saveClusterCenterToLocal(clusterId: Long, clusterCenterStr: String?): Boolean {
            // Throws on the main thread. A true result tells the caller to store the LOCAL_RESULT
            // marker instead of the center.
            if(Looper.myLooper() == Looper.getMainLooper()) {
                throw RuntimeException("saveClusterCenterToLocal must be run in worker thread")
            }

            // Null, empty and the literal "null" are not written and return false.
            if (clusterCenterStr.isNullOrEmpty() || "null" == clusterCenterStr) {
                return false
            }

            try {
                val start = System.currentTimeMillis()
                // bufferedWriter opens the file for writing from the start, so an existing center
                // file for this id is replaced.
                val centerFile = File(getClusterFilePath(), "$clusterId.center")
                centerFile.bufferedWriter(Charsets.UTF_8).use {
                    it.write(clusterCenterStr)
                }
                val cost = System.currentTimeMillis() - start
                // Only writes slower than 500 ms are logged.
                if(cost > 500) {
                    DefaultLogger.e(TAG, "saveClusterCenterToLocal $clusterId cost ${cost}ms,centerLength:${clusterCenterStr.length}")
                }
                return true
            } catch (exception: Exception) {

            }
            // Any I/O exception is swallowed, and the false result leaves the center to be stored
            // in the database.
            return false
        }


        /*读取文件中的聚类中心string*/
        fun readStringFromFile(clusterId: Long, utf8: Boolean): String? {
            // Throws on the main thread, then reads the file as UTF-8 or with FileReader.
            if(Looper.myLooper() == Looper.getMainLooper()) {
                throw RuntimeException("saveClusterCenterToLocal must be run in worker thread")
            }
            return if(utf8) {
                readByUtf8(clusterId)
            } else {
                readByFileWriter(clusterId)
            }
        }


        /*读取文件中的聚类中心string*/
        fun readByUtf8(clusterId: Long): String? {
            // Returns null if the file is missing or reading fails. Otherwise it returns the whole
            // file, read in 1024-char chunks.
            val centerFile = File(getClusterFilePath(), "$clusterId.center")
            if(!centerFile.exists()) {
                DefaultLogger.w(TAG, "readByUtf8 $clusterId file not exists")
                return null
            }
            try {
                val start = System.currentTimeMillis()
                val builder = StringBuilder()
                val inputStreamReader = InputStreamReader(FileInputStream(centerFile), Charsets.UTF_8)
                // use closes the buffered reader, which also closes the file stream under it.
                inputStreamReader.buffered().use {
                    val buffer = CharArray(1024)
                    var len :Int
                    while (it.read(buffer).also { len  = it } > 0) {
                        builder.append(buffer, 0, len)
                    }
                }
                val centerStr = builder.toString()
                val cost = System.currentTimeMillis() - start
                if(cost > 500) {
                    DefaultLogger.e(TAG, "readByUtf8 $clusterId cost ${cost}ms,centerLength:${centerStr.length}")
                }
                return centerStr
            }catch (exception: Exception) {
                DefaultLogger.e(TAG, "readByUtf8 exception "+exception.message)
            }
            return null
        }

        /**
         * Same as readByUtf8, except FileReader decodes with the platform default charset.
         */
        fun readByFileWriter(clusterId: Long): String? {
            val centerFile = File(getClusterFilePath(), "$clusterId.center")
            if(!centerFile.exists()) {
                DefaultLogger.w(TAG, "readByFileWriter $clusterId file not exists")
                return null
            }
            // 即将读入内存的center文件
            try {
                val start = System.currentTimeMillis()
                val builder = StringBuilder()
                val fileReader = FileReader(centerFile)
                fileReader.buffered().use {
                    val buffer = CharArray(1024)
                    var len :Int
                    while (it.read(buffer).also { len = it } > 0) {
                        builder.append(buffer, 0, len)
                    }
                }
                val centerStr = builder.toString()
                val cost = System.currentTimeMillis() - start
                if(cost > 500) {
                    DefaultLogger.e(TAG, "readByFileWriter $clusterId cost ${cost}ms,centerLength:${centerStr.length}")
                }
                return centerStr
            }catch (exception: Exception) {
                DefaultLogger.e(TAG, "readByFileWriter exception "+exception.message)
            }
            return null
        }


        /**
         * Creates the directory if it is missing, without checking whether mkdirs succeeded, and
         * returns it either way.
         */
        fun getClusterFilePath(): File {
            val file = File(CENTER_PARENT_FILE_PATH)
            if(!file.exists()) {
                file.mkdirs()
            }
            return file
        }

        /*删除指定聚类的中心文件*/
        fun deleteCenterFile(clusterId: Long) : Boolean {
            // Converts the id to its decimal string, so both overloads refer to the same
            // "<id>.center" file.
            return deleteCenterFile(clusterId.toString())
        }
        /*删除指定聚类的中心文件*/
        fun deleteCenterFile(clusterId: String) : Boolean {
            val centerFile = File(getClusterFilePath(), "$clusterId.center")
            // The result is whatever FileUtils.deletes reports for the file.
            return FileUtils.deletes(centerFile)
        }

        /*删除所有的分类中心*/
        fun deleteAllCenterFile() {
            // Passes the center directory's absolute path to FileUtils.deleteChildren, and through
            // getClusterFilePath first creates that directory if it is missing.
            FileUtils.deleteChildren(getClusterFilePath().absolutePath)
        }


        /**
         * 是否存在本地聚类中心
         */
        fun isFileExists(clusterId: Long) : Boolean {
            // Unlike the other helpers, this does not create the directory. Any exception is
            // logged and counted as false.
            return try {
                File(CENTER_PARENT_FILE_PATH, "$clusterId.center").exists()
            }catch (e: Exception) {
                DefaultLogger.w(TAG, "isFileExists exception $e")
                false
            }
        }

    }
}
