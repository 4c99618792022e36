/*
 * Builds and reads the JSON strings stored in the extras column of image rows, plus a prefix
 * marker for default avatar paths. The local-update writer records an upload file name, the
 * current time, an update flag, an optional train id, original media ids and a serialized
 * UploadMeta; the cloud-update writers record only an after-train id and a cloud update flag. Each
 * reader parses the string afresh and returns an empty string, 0, false or null when the input is
 * empty, not JSON or lacks the key, so callers never see an exception.
 */
package com.miui.gallery.ai.utils

import android.text.TextUtils
import com.miui.gallery.ai.bean.UploadMeta
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.util.GsonUtils
import org.json.JSONObject

class AiImageDataWrapUtils {

    companion object {

        /**
         * Prefixes non-empty paths with default#, which getRealDefaultAvatar strips again; empty
         * input stays empty.
         */
        fun wrapDefaultAvatar(avatarPath: String): String {
            return if (TextUtils.isEmpty(avatarPath)) "" else "default#$avatarPath"
        }

        fun getRealDefaultAvatar(avatarPath: String): String {
            if (avatarPath.isEmpty()) {
                return ""
            }
            // replaceFirst removes only the first occurrence, which the startsWith check places at
            // the front, e.g. default#a.png becomes a.png.
            return if (avatarPath.startsWith("default#")) {
                avatarPath.replaceFirst("default#", "")
            } else {
                avatarPath
            }
        }

        fun wrapImageExtraForLocalUpdate(
            trainId: String?,
            uploadFileName: String,
            uploadMeta: UploadMeta,
            isExist: Boolean,
            originalMedias: String
        ): String {
            val jsonObject = JSONObject()
            jsonObject.put("uploadFileName", uploadFileName)
            // Stamped at wrap time; getTimeStampFromExtra reads it back as a long.
            jsonObject.put("timeStamp", System.currentTimeMillis())
            jsonObject.put("isUpdateImage", isExist)
            if (!TextUtils.isEmpty(trainId)) {
                jsonObject.put("trainId", trainId)
            }
            // originalMedias is written only for existing images, so readers must expect it to be
            // absent otherwise.
            if (isExist) {
                jsonObject.put("originalMedias", originalMedias)
            }
            // UploadMeta is stored as a nested JSON string, not an object, which is why
            // getUploadMetaFromExtra reads it with getString before Gson parsing.
            jsonObject.put("uploadMeta", GsonUtils.toJson(uploadMeta).toString())
            return jsonObject.toString()
        }

        /**
         * Unlike the AiImage overload, this one always sets isCloudUpdate to true.
         */
        fun wrapImageExtraForCloudUpdate(afterTrainId: String?): String {
            val jsonObject = JSONObject()
            if (!TextUtils.isEmpty(afterTrainId)) {
                jsonObject.put("afterTrainId", afterTrainId)
            }
            jsonObject.put("isCloudUpdate", true)
            return jsonObject.toString()
        }

        fun wrapImageExtraForCloudUpdate(aiImage: AiImage): String {
            val jsonObject = JSONObject()
            if (!TextUtils.isEmpty(aiImage.afterImageToken)) {
                jsonObject.put("afterTrainId", aiImage.afterImageToken)
            }
            // The flag is written only when true, so isCloudUpdateImage reports false for a
            // missing key through the caught exception.
            if (aiImage.isUpdate) {
                jsonObject.put("isCloudUpdate", aiImage.isUpdate)
            }
            return jsonObject.toString()
        }

        fun getUploadFileNameFromExtra(extra: String?) :String {
            if (TextUtils.isEmpty(extra)) {
                return ""
            }
            return try {
                val json = JSONObject(extra!!)
                return json.getString("uploadFileName")
            } catch (e: Exception) {
                ""
            }
        }

        fun getTrainIdFromExtra(extra: String?) :String {
            if (TextUtils.isEmpty(extra)) {
                return ""
            }
            return try {
                val json = JSONObject(extra!!)
                return json.getString("trainId")
            } catch (e: Exception) {
                ""
            }
        }

        fun getUploadMetaFromExtra(extra: String?): UploadMeta? {
            if (TextUtils.isEmpty(extra)) {
                return null
            }
            return try {
                val json = JSONObject(extra!!)
                val uploadMetaStr =  json.getString("uploadMeta")
                return GsonUtils.fromJson(uploadMetaStr, UploadMeta::class.java)
            } catch (e: Exception) {
                null
            }
        }

        fun getTimeStampFromExtra(extra: String?): Long {
            if (TextUtils.isEmpty(extra)) {
                return 0L
            }
            return try {
                val json = JSONObject(extra!!)
                return json.getLong("timeStamp")
            } catch (e: Exception) {
                0L
            }
        }

        fun isUpdateImage(extra: String?): Boolean {
            if (TextUtils.isEmpty(extra)) {
                return false
            }
            return try {
                val json = JSONObject(extra!!)
                // isUpdateImage is the local-update flag, separate from isCloudUpdate read below;
                // an extras string built by a cloud-update writer has no such key and so yields
                // false.
                return json.getBoolean("isUpdateImage")
            } catch (e: Exception) {
                false
            }
        }

        fun isCloudUpdateImage(extra: String?): Boolean {
            if (TextUtils.isEmpty(extra)) {
                return false
            }
            return try {
                val json = JSONObject(extra!!)
                json.getBoolean("isCloudUpdate")
            } catch (e: Exception) {
                false
            }
        }

        fun getAfterTrainIdFromExtra(extra: String?): String {
            if (TextUtils.isEmpty(extra)) {
                return ""
            }
            return try {
                val json = JSONObject(extra!!)
                return json.getString("afterTrainId")
            } catch (e: Exception) {
                ""
            }
        }
    }

}
