/*
 * Talks to the AI image service: each companion method builds one request for one endpoint, sends
 * it synchronously on the caller's thread, and turns the reply into an AsyncResult or a bean.
 * Nearly every method follows the same path. It returns -11 when the CTA preference forbids
 * network, -4 without an account and -3 without an extension token for miuisec_avatar. It then
 * sends miId, oaid and timestamp as query parameters through the CloudUtils GET or POST helper,
 * maps CheckResult.parseErrorCode to the result code, and unpacks the reply's data object, giving
 * -2 when it is missing or empty. uploadFile instead posts a multipart form with OkHttp and
 * returns a Boolean.
 */
package com.miui.gallery.ai.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import com.miui.account.AccountHelper
import com.miui.gallery.GalleryApp
import com.miui.gallery.ai.bean.AiImageModel
import com.miui.gallery.ai.bean.AiUploadFile
import com.miui.gallery.ai.bean.DeleteImage
import com.miui.gallery.ai.bean.ImageCreateTimes
import com.miui.gallery.ai.bean.PreWork
import com.miui.gallery.ai.bean.ThemeInfos
import com.miui.gallery.ai.bean.TrainState
import com.miui.gallery.ai.bean.TrainingSet
import com.miui.gallery.ai.bean.UploadMeta
import com.miui.gallery.base.syncresult.CheckResult
import com.miui.gallery.cloud.CloudUtils
import com.miui.gallery.cloud.GalleryMiCloudServerException
import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logd
import com.miui.gallery.util.logger.logw
import com.miui.security.id.IdentifierManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject


/**
 * Returns a mutable ArrayList so that append below can add to it.
 */
fun createNameValuePairParams(): List<NameValuePair> {
    return ArrayList()
}

/**
 * Adds a BasicNameValuePair only when the receiver really is an ArrayList; any other List comes
 * back unchanged without the pair. It returns the same list so calls chain, e.g.
 * createNameValuePairParams().append("a", "1").append("b", "2") holds two pairs.
 */
fun List<NameValuePair>.append(key: String, value: String) = apply {
    if (this is ArrayList) {
        add(BasicNameValuePair(key, value))
    }
}



class RequestUtils {
    companion object {
        /**
         * A default OkHttpClient created on first use and shared by every uploadFile call.
         */
        val okHttpClient: OkHttpClient by lazy { OkHttpClient() }

        /**
         * Parsed on first access; the !! throws at that point if the string is not a valid media
         * type.
         */
        val UPLOAD_FILE_MEDIA_TYPE: MediaType by lazy { "multipart/form-data".toMediaTypeOrNull()!! }

        // 存在 /sdcard/MIUI/aipreview.txt 时使用预览服务
        // The system property "gallery.ai.host" (a setting for a stand-in of the service) takes the host's place.
        private var HOST = System.getProperty("gallery.ai.host") ?: if (File("/sdcard/MIUI/aipreview.txt").exists()) "https://preview-avatar-ai.sec.miui.com" else "https://avatar-ai.sec.miui.com"

        /**
         * 获取版本
         */
        val HOST_GET_VERSION = "${HOST}/avatar/getVersion"

        /**
         * 获取引导信息
         */
        private val HOST_GUDIE_INFO = "${HOST}/avatar/guideInfo"

        /**
         * 获取生图示例
         */
        private val HOST_CREATEION_EXAMPLE = "${HOST}/avatar/creationExample"

        /**
         * 上传所有图片信息（包括分块信息和文件信息以及图片信息索引）
         */
        val HOST_UPLOAD_META = "${HOST}/avatar/uploadMetaV2"

        /**
         * 上传加密图片
         */
        val HOST_UPLOAD = "${HOST}/avatar/uploadV2"

        /**
         * 查询模型
         */
        private val HOST_QUERY_MODEL = "${HOST}/avatar/queryModel"

        /**
         * 获取模型的 PreWork 信息
         */
        val HOST_OBTAIN_PREWORK = "${HOST}/avatar/obtainPreWork"

        /**
         * 文本生成图
         */
        val HOST_IMAGE_CREATE = "${HOST}/avatar/create"

        /**
         * 删除图片
         */
        val HOST_IMAGE_DELETE = "${HOST}/avatar/delete"

        /**
         * 画质增强
         */
        val HOST_ENHANCE_IMAGE = "${HOST}/avatar/enhance"

        /**
         * 查询文生图任务
         */
        val HOST_QUERY_CREATE = "${HOST}/avatar/queryCreate"


        /**
         * 获取主题信息
         */
        val HOST_GET_THEMEINFOS = "${HOST}/avatar/listTheme"

        /**
         * 随机的提示词
         */
        val HOST_GET_RANDOM_PROMPT = "${HOST}/avatar/randomPrompt"

        /**
         * 查询训练状态
         */
        val HOST_QUERY_TRAIN = "${HOST}/avatar/queryTrain"

        /**
         * 查询生图次数
         */
        val HOST_QUERY_CREATE_IMAGE_TIMES = "${HOST}/dev/avatar/queryTimesV2"

        // 取消生图
        private val HOST_CANCEL_IMAGE = "${HOST}/avatar/cancel"

        /**
         * 查询多个模型
         */
        private val QUERY_MODELS = "${HOST}/avatar/queryModels"

        /**
         * 获取模型中的图片
         */
        private val GET_MODEL_IMAGES = "${HOST}/avatar/getModelImage"

        // 通过 trainId 和 hash 获取训练集中的图片
        private val GET_IMAGE_IN_TRAIN_SET = "${HOST}/avatar/getImage"


        /**
         * 版本检查
         */
        fun requestVersionAndCheck(): AsyncResult<String> {
            // The network permission check comes before any account or token lookup, so with
            // network disallowed nothing is read or sent and -11 is returned.
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return AsyncResult.create(-11)
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(-4)
            val token = CloudUtils.getExtToken(context, account, "miuisec_avatar")
                ?: return AsyncResult.create(-3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext());
            // An exception from the request is logged and becomes -6, while an error code inside
            // the reply is returned as it is.
            val result = try {
                CloudUtils.getFromXiaomi(
                    HOST_GET_VERSION, createNameValuePairParams()
                        .append("miId", account.name)
                        .append("oaid", identifier.toString())
                        .append("timestamp", System.currentTimeMillis().toString()),
                    account, null, 0, false, token
                )
            } catch (e: Exception) {
                DefaultLogger.w("RequestUtils", "requestVersionAndCheck: exception ", e)
                return AsyncResult.create(-6)
            }
            logw("requestVersionAndCheck result is $result", "RequestUtils")
            val errorCode = CheckResult.parseErrorCode(result)
            if (errorCode != 0) {
                logw("requestVersionAndCheck failed, reason is $errorCode", "RequestUtils")
                return AsyncResult.create(errorCode)
            }
            // On success the data object goes back as a JSON string for the caller to parse, not
            // as a bean.
            val data = result?.optJSONObject("data")
            if (data == null || data.length() == 0) return AsyncResult.create(-2)//异常json
            return AsyncResult.create(0, data.toString())
        }


        /**
         * Reads a cached string by key and parses it; a missing, empty or unparsable entry all
         * give null rather than an exception.
         */
        fun getCacheJsonResult(key: String): JSONObject? {
            val cacheResult = AiCacheHelper.getInstance().getString(key)
            if (cacheResult.isNullOrEmpty()) return null
            return try {
                JSONObject(cacheResult)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * 获取主题信息，请求失败时使用缓存
         */
        fun requestThemesInfos(modelId: String): AsyncResult<ThemeInfos> {
            // The -11, -4 and -3 returns happen before the cache is read, so those cases never
            // fall back to cached themes.
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return AsyncResult.create(
                -11
            )
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(-4)
            val token = CloudUtils.getExtToken(context, account, "miuisec_avatar")
                ?: return AsyncResult.create(-3)
            var isCache = false
            // The cache is read before the request so that a failed request can fall back to it.
            var cacheResult = getCacheJsonResult("themeResult")
            val result = try {
                CloudUtils.getFromXiaomi(
                    HOST_GET_THEMEINFOS,
                    createNameValuePairParams().append("miId", account.name).append("modelId", modelId),
                    account, token, 0, false, token
                )
            } catch (e: Exception) //网络错误
            {
                // When the request throws, the cache is used if there is one; with no cache the
                // call ends with -6.
                if (cacheResult != null) isCache = true else return AsyncResult.create(-6)
                null
            }
            // Chooses which JSON to use. The cache wins when the request threw, or when a cache
            // exists and the reply is null or has a non-zero code; otherwise the fresh reply is
            // used, even a failed one. E.g. a reply with error 5 plus a cache gives the cached
            // themes, while the same reply with no cache returns 5.
            if (isCache || (cacheResult != null && (result == null || CheckResult.parseErrorCode(result) != 0))) {
                isCache = true
            } else {
                isCache = false
                cacheResult = result
            }
            // The error-code and data checks below apply to whichever JSON was picked, cached or
            // fresh.
            val errorCode = CheckResult.parseErrorCode(cacheResult)
            if (errorCode != 0) {
                logw("requestThemesInfos failed, reason is $errorCode", "RequestUtils")
                return AsyncResult.create(errorCode)
            }
            val data = cacheResult?.optJSONObject("data")
            if (data == null || data.length() == 0) return AsyncResult.create(-2)//异常json
            if (!isCache) {//缓存真实的请求结果 只有请求**成功**的情况下才进来
                AiCacheHelper.getInstance().putString("themeResult", cacheResult.toString())
            }
            // A data object Gson cannot map gives -2 even though the request succeeded, and by
            // this point a fresh reply has already been written to the cache.
            val themeInfos = GsonUtils.safefromJson(
                data.toString(), ThemeInfos::class.java
            ) ?: return AsyncResult.create(-2)
            return AsyncResult.create(0, themeInfos)
        }


        /**
         * 取消任务
         * success true
         */
        fun cancelImage(modelId: String): AsyncResult<Boolean> {
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return AsyncResult.create(
                -11
            )
            // An empty modelId returns -6 before any account lookup or request.
            if (TextUtils.isEmpty(modelId)) return AsyncResult.create(-6)
            val context = GalleryApp.sGetAndroidContext();
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(-4)
            val extToken = CloudUtils.getExtToken(context, account, "miuisec_avatar")
                ?: return AsyncResult.create(-3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext())
            // The modelId travels in the JSON body, while the identity values stay in the query
            // string.
            val result: JSONObject = try {
                CloudUtils.postToXiaomi(
                    HOST_CANCEL_IMAGE,
                    createNameValuePairParams()
                        .append("miId", account.name)
                        .append("oaid", identifier.toString())
                        .append("timestamp", System.currentTimeMillis().toString()),
                    JSONObject().apply {
                        put("modelId", modelId)
                    }, account, extToken, 0, false, 0, extToken
                )
            } catch (e: Exception) {
                DefaultLogger.w("RequestUtils", "cancelImage:exception $e")
                return AsyncResult.create(-6)
            }
            // Success carries true; the reply's data object is not read.
            val errorCode = CheckResult.parseErrorCode(result)
            if (errorCode != 0) {
                logw("cancelImage failed, reason is $errorCode", "RequestUtils")
                return AsyncResult.create(errorCode)
            }
            logw("cancelImage success, result is $result", "RequestUtils")
            return AsyncResult.create(0, true)
        }

        /**
         * 上传meta文件
         */
        fun uploadMeta(
            uploadFile: AiUploadFile,
            name: String,
            modelId: String?,
            personId: String
        ): AsyncResult<UploadMeta> {
            if (BaseGalleryPreferences.CTA.canConnectNetwork().not()) return AsyncResult.create(-11)
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(-4)
            val extToken = CloudUtils.getExtToken(context, account, "miuisec_avatar")
                ?: return AsyncResult.create(-3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext());
            // The body describes the whole upload: its SHA-1 and size, one imageInfo entry per
            // image with its SHA-256, index and flag, and one blockInfo entry per block.
            // imageCount and blockCount are taken from the same lists, so they always equal the
            // array lengths.
            val body: JSONObject? = JSONObject().apply {
                put("fileHash", uploadFile.sha1)
                put("fileSize", uploadFile.fileSize)
                put("imageCount", uploadFile.imageList.size)
                put("blockCount", uploadFile.blockInfo.size)
                // algorithm is a one-element array holding the text AES-GCM-256.
                put(
                    "algorithm", JSONArray().apply { put("AES-GCM-256") }
                )
                put("name", name)
                put(
                    "imageInfo", JSONArray().apply {
                        for (imageInfo in uploadFile.imageList) {
                            put(
                                JSONObject()
                                    .put("fileSize", imageInfo.fileSize)
                                    .put("fileHash", imageInfo.sha256)
                                    .put("fileNo", imageInfo.fileIndex)
                                    .put("flag", imageInfo.flag)
                            )
                        }
                    }
                )
                put(
                    "blockInfo", JSONArray().apply {
                        for (blockInfo in uploadFile.blockInfo) {
                            put(
                                JSONObject()
                                    .put("fileSize", blockInfo.fileSize)
                                    .put("fileHash", blockInfo.sha256)
                                    .put("fileNo", blockInfo.fileIndex)
                            )
                        }
                    }
                )

                // modelId and personId are only sent when non-empty, so a null or empty value
                // leaves the key out rather than sending a blank.
                if (!TextUtils.isEmpty(modelId)) {
                    put("modelId", modelId)
                }
                if (!TextUtils.isEmpty(personId)) put("personId", personId)
            }
            val result: JSONObject = try {
                CloudUtils.postToXiaomi(
                    HOST_UPLOAD_META, createNameValuePairParams()
                        .append("miId", account.name)
                        .append("oaid", identifier.toString())
                        .append("timestamp", System.currentTimeMillis().toString()),
                    body, account, extToken, 0, false, 0, extToken
                )
            } catch (e: Exception) {
                // Exceptions from the request become -6 here without being logged.
                return AsyncResult.create(-6)
            }
            val errorCode = CheckResult.parseErrorCode(
                result
            )
            if (errorCode != 0) {
                logw("uploadMeta failed, reason is $errorCode", "RequestUtils")
                return AsyncResult.create(errorCode)
            }
            logw("uploadMeta success, reason is $result", "RequestUtils")
            val data = result.optJSONObject("data")
            if (data == null || data.length() == 0) return AsyncResult.create(-2)
            // The data object maps to UploadMeta through GsonUtils.fromJson; unlike the calls that
            // use safefromJson, no -2 fallback follows the mapping.
            val uploadMeta = GsonUtils.fromJson(data, UploadMeta::class.java)
            return AsyncResult.create(0, uploadMeta)
        }

        /**
         * 上传图片文件
         *
         * success 成功状态码 200  其他都为不成功
         */
        fun uploadFile(uploadFile: File, trainId: String, partNo: Int): Boolean {
            // Every failure, from a missing file to an HTTP error, returns false. The catch takes
            // Throwable, so errors as well as exceptions end here.
            try {
                if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return false;
                if (!uploadFile.exists()) return false

                val time = System.currentTimeMillis()
                val context = GalleryApp.sGetAndroidContext()

                val account = AccountHelper.getXiaomiAccount(context)
                val extToken = CloudUtils.getExtToken(context, account, "miuisec_avatar")

                val identifier = IdentifierManager.getOAID(context);

                // The multipart form repeats the identity fields and adds trainId, the part number
                // as partId, the file itself under file with its own name, and that name again as
                // fileName.
                val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("miId", account.name)
                    .addFormDataPart("oaid", identifier.toString())
                    .addFormDataPart("timestamp", System.currentTimeMillis().toString())
                    .addFormDataPart("trainId", trainId)
                    .addFormDataPart("partId", partNo.toString())
                    .addFormDataPart(
                        "file",  uploadFile.name,
                        RequestBody.create(UPLOAD_FILE_MEDIA_TYPE, uploadFile)
                    )
                    .addFormDataPart("fileName", uploadFile.name)
                    .build()

                // The service token goes in a serviceToken header, as an empty string when
                // authToken is null.
                val request: Request = Request.Builder()
                    .url(HOST_UPLOAD)
                    .addHeader("Content-Type", "multipart/form-data")
                    .addHeader("serviceToken", extToken.authToken.orEmpty())
                    .post(requestBody)
                    .build()

                // execute blocks the calling thread until the reply arrives or the client's
                // timeouts end the call.
                val response: Response = okHttpClient.newCall(request).execute()
                DefaultLogger.d(
                    "RequestUtils-result",
                    "uploadFile: costTime is ${System.currentTimeMillis() - time}, response is ${response}"
                )
                // use closes the response; only HTTP 200 counts as success, so e.g. 201 or 204
                // returns false.
                return response.use { it.code == 200 }
            } catch (e: Throwable) {
                DefaultLogger.e("RequestUtils", "uploadFile:exception ", e)
                return false
            }
        }

        /**
         * 训练状态
         */
        fun queryTrainState(trainId: String): AsyncResult<TrainState> {
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return AsyncResult.create(-11)
            // An empty trainId returns -6 before any account lookup or request.
            if (TextUtils.isEmpty(trainId)) return AsyncResult.create(-6)
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(-4)
            val extToken = CloudUtils.getExtToken(
                context,
                account, "miuisec_avatar"
            )
                ?: return AsyncResult.create(-3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext())
            // The trainId goes out as a query parameter on this GET, next to the identity values.
            val result: JSONObject = try {
                CloudUtils.getFromXiaomi(
                    HOST_QUERY_TRAIN,
                    createNameValuePairParams().append("miId", account.name)
                        .append("oaid", identifier.toString())
                        .append("timestamp", System.currentTimeMillis().toString())
                        .append("trainId", trainId),
                    account, extToken, 0, false, extToken
                )
            } catch (e: Exception) {
                DefaultLogger.w("RequestUtils", "queryTrainState: exception $e")
                return AsyncResult.create(-6)
            }
            val errorCode = CheckResult.parseErrorCode(result)
            if (errorCode != 0) {
                logw("queryTrainState failed, $result", "RequestUtils")
                return AsyncResult.create(errorCode)
            }
            logd("queryTrainState success, trainId is $trainId, data is $result", "RequestUtils")
            val data = result.optJSONObject("data")
            if (data == null || data.length() == 0) return AsyncResult.create(-2)
            // The data object maps straight to TrainState with no -2 fallback after the mapping.
            val trainState = GsonUtils.fromJson(data, TrainState::class.java)
            return AsyncResult.create(0, trainState)
        }

        /**
         * 删除 AI 绘图图片
         *
         * @param trainId
         */
        fun deleteImage(trainId: String): DeleteImage {
            // Failures come back as a DeleteImage holding only a code, using the same codes as the
            // AsyncResult methods.
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return DeleteImage(
                code = -11
            )
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return DeleteImage(
                code = -4
            )
            val extToken = CloudUtils.getExtToken(context, account, "miuisec_avatar")
                ?: return DeleteImage(code = -3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext());
            val body = JSONObject().apply {
                // The trainId is sent under the modelId key.
                put("modelId", trainId)
            }
            val result: JSONObject = try {
                CloudUtils.postToXiaomi(
                    HOST_IMAGE_DELETE, createNameValuePairParams().append("miId", account.name)
                        .append("oaid", identifier.toString())
                        .append("timestamp", System.currentTimeMillis().toString()),
                    body, account, extToken, 0, false, 0, extToken
                )
            } catch (e: Exception) {
                return DeleteImage(code = -6)
            }
            logw("delete image result $result", "RequestUtils")
            val errorCode = CheckResult.parseErrorCode(
                result
            )
            val data: DeleteImage
            // Local rows for the train id are deleted only after the server replies with code 0,
            // and before the reply is parsed. The whole reply, not its data object, maps to
            // DeleteImage.
            if (errorCode == 0) {
                AiImageDBHelper.deleteByTrainId(trainId)
                data = GsonUtils.fromJson(result, DeleteImage::class.java)
            } else {
                data = DeleteImage(
                    code = errorCode
                )
            }
            return data
        }

        /**
         * 获取模型列表
         */
        fun queryModels(num: Int?): AsyncResult<List<AiImageModel>> {
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return AsyncResult.create(
                -11
            )
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(-4)
            val extToken = CloudUtils.getExtToken(context, account, "miuisec_avatar")
                ?: return AsyncResult.create(-3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext());
            // Unlike most methods here, the request and every parsing step sit in one try that
            // catches Throwable, so a Gson mapping error also gives -6.
            try {
                val result = CloudUtils.getFromXiaomi(
                    QUERY_MODELS,
                    createNameValuePairParams()
                        .append("miId", account.name)
                        .append("oaid", identifier.toString())
                        .append("timestamp", System.currentTimeMillis().toString())
                        .apply {
                            // num is added only when positive, so null or 0 leaves it out; append
                            // works because the list is the ArrayList from
                            // createNameValuePairParams.
                            if (num != null && num > 0) {
                                append("num", num.toString())
                            }
                        },
                    account, extToken, 0, false, extToken
                )
                val errorCode = CheckResult.parseErrorCode(
                    result
                )
                if (errorCode != 0) {
                    logw("queryModels failed, $result", "RequestUtils")
                    return AsyncResult.create(errorCode)
                }
                logd("queryModels success, data is $result", "RequestUtils")
                val data = result?.optJSONObject("data")
                if (data == null || data.length() == 0) return AsyncResult.create(-2)
                // A data object without a models array counts as success with an empty list.
                val models = data.optJSONArray("models") ?: return AsyncResult.create(0, emptyList<AiImageModel>())
                return AsyncResult.create(
                    0,
                    GsonUtils.fromJson(models, Array<AiImageModel>::class.java).toList()
                )
            } catch (e: Throwable) {
                DefaultLogger.w("RequestUtils", "queryModels: exception $e")
                return AsyncResult.create(-6)
            }
        }

        /**
         * 画质增强
         * url host/avatar/enhance
         */
        @Throws(
            GalleryMiCloudServerException::class,
            IOException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            JSONException::class
        )
        fun requestEnchaneImage(bitmap: Bitmap, themePrompt: String, themeId: String): AsyncResult<Bitmap> {
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return AsyncResult.create(-11)
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(-4)
            val extToken = CloudUtils.getExtToken(context, account, "miuisec_avatar")
                ?: return AsyncResult.create(-3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext());
            val requestBody = JSONObject()
            val baos = ByteArrayOutputStream()
            // The bitmap is PNG-encoded, which is lossless and ignores the quality value, then
            // Base64-encoded without line breaks.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            requestBody.put("imageData", Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP))
            requestBody.put("prompt", themePrompt)
            requestBody.put("themeId", themeId)
            val result = CloudUtils.postToXiaomi(
                HOST_ENHANCE_IMAGE,
                createNameValuePairParams().append("miId", account.name)
                    .append("oaid", identifier.toString())
                    .append("timestamp", System.currentTimeMillis().toString()),
                requestBody, account, extToken, 0, false, 0, extToken
            )

            val errorCode = CheckResult.parseErrorCode(result)
            if (errorCode != 0) {
                logw("requestEnchaneImage failed, reason is $errorCode", "RequestUtils")
                return AsyncResult.create(errorCode)
            }
            logw("requestEnchaneImage success, reason is $result", "RequestUtils")
            val data = result?.optJSONObject("data")
            if (data == null || data.length() == 0) return AsyncResult.create(-2)
            // getString throws JSONException when imageData is missing from data.
            val base64String: String = data.getString("imageData")
            val decodedBytes: ByteArray = Base64.decode(base64String, Base64.NO_WRAP)
            // decodeByteArray returns null for bytes it cannot decode, and that null is still
            // returned with code 0.
            val decodeBitmap: Bitmap? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size) else null
            return AsyncResult.create<Bitmap>(0, decodeBitmap)

        }

        /**
         * 查询文生图任务
         */
        @Throws(
            GalleryMiCloudServerException::class,
            IOException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            JSONException::class
        )
        fun queryCreate(requestId: String): AsyncResult<String> {
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return AsyncResult.create(-11)
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(-4)
            val extToken = CloudUtils.getExtToken(context, account, "miuisec_avatar")
                ?: return AsyncResult.create(-3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext())
            val body = JSONObject().apply {
                // The task is looked up by the requestId that create returns.
                put("requestId", requestId)
            }
            val result = CloudUtils.postToXiaomi(
                HOST_QUERY_CREATE, createNameValuePairParams().append("miId", account.name)
                    .append("oaid", identifier.toString())
                    .append("timestamp", System.currentTimeMillis().toString()),
                body, account, extToken, 0, false, 0, extToken
            )
            val errorCode = CheckResult.parseErrorCode(result)
            if (errorCode != 0) {
                logw("queryCreate failed, reason is $errorCode", "RequestUtils")
                return AsyncResult.create(errorCode)
            }
            logw("queryCreate success, data is $result", "RequestUtils")
            val data = result?.optJSONObject("data")
            if (data == null || data.length() == 0) return AsyncResult.create(-2)
            // The data object is returned as a raw JSON string for the caller to parse.
            return AsyncResult.create(0, data.toString())
        }

        /**
         * 获取模型中的图片
         */
        fun getModelImages(trainId: String): AsyncResult<TrainingSet> {
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return AsyncResult.create(
                -11
            )
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(-4)
            val extToken = CloudUtils.getExtToken(context, account, "miuisec_avatar")
                ?: return AsyncResult.create(-3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext())
            // Throwable is caught around the request and the parsing, giving -6. A data object
            // that safefromJson cannot map gives -2.
            try {
                val result = CloudUtils.getFromXiaomi(
                    GET_MODEL_IMAGES,
                    createNameValuePairParams().append("miId", account.name)
                        .append("oaid", identifier.toString())
                        .append("timestamp", System.currentTimeMillis().toString())
                        .append("trainId", trainId),
                    account, extToken, 0, false, extToken
                )
                val errorCode = CheckResult.parseErrorCode(result)
                if (errorCode != 0) {
                    logw("getModelImages failed, $result", "RequestUtils")
                    return AsyncResult.create(errorCode)
                }
                logd("getModelImages success, trainId is $trainId, data is $result", "RequestUtils")
                val jsonData = result?.optJSONObject("data")
                if (jsonData == null || jsonData.length() == 0) return AsyncResult.create(-2)
                val data = GsonUtils.safefromJson(jsonData.toString(), TrainingSet::class.java) ?: return AsyncResult.create(-2)
                return AsyncResult.create(0, data)
            } catch (e: Throwable) {
                DefaultLogger.w("RequestUtils", "getModelImages: exception $e")
                return AsyncResult.create(-6)
            }
        }

        /**
         * 通过 trainId 和 hash 获取训练集中的图片
         */
        fun getImageInTrainSet(trainId: String?, hash: String?): AsyncResult<String> {
            // This backs the Bitmap lambda in PictureDataInBase64, which Base64-decodes the string
            // returned here.
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return AsyncResult.create(-11)
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(-4)
            val extToken = CloudUtils.getExtToken(context, account, "miuisec_avatar")
                ?: return AsyncResult.create(-3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext())
            try {
                val result = CloudUtils.getFromXiaomi(
                    GET_IMAGE_IN_TRAIN_SET,
                    createNameValuePairParams().append("miId", account.name)
                        .append("oaid", identifier.toString())
                        .append("timestamp", System.currentTimeMillis().toString())
                        .append("trainId", trainId.orEmpty())
                        .append("hash", hash.orEmpty()),
                    account, extToken, 0, false, extToken
                )
                val errorCode = CheckResult.parseErrorCode(result)
                if (errorCode != 0) {
                    logw("getImageForImageManager failed, $result", "RequestUtils")
                    return AsyncResult.create(errorCode)
                }
                logd("getImageForImageManager success, data is $result", "RequestUtils")
                // Here data is read as a string, not an object; optString yields an empty string
                // when data is absent, which returns -2.
                val data = result?.optString("data")
                if (data.isNullOrEmpty()) return AsyncResult.create(-2)
                return AsyncResult.create(0, data)
            } catch (e: Throwable) {
                DefaultLogger.w("RequestUtils", "getModelImages: exception $e")
                return AsyncResult.create(-6)
            }
        }

        /**
         * 查询生图配额
         */
        fun queryCreateImageTimes(type: Int, trainId: String? = null): AsyncResult<ImageCreateTimes> {
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return AsyncResult.create(
                -11
            )
            val context = GalleryApp.sGetAndroidContext()
            val xiaomiAccount = AccountHelper.getXiaomiAccount(context)
                ?: return AsyncResult.create(-4);
            val avatarAccount = CloudUtils.getExtToken(
                context, xiaomiAccount,
                "miuisec_avatar"
            ) ?: return AsyncResult.create(-3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext());
            val result: JSONObject = try {
                CloudUtils.getFromXiaomi(
                    HOST_QUERY_CREATE_IMAGE_TIMES, createNameValuePairParams()
                        .append("miId", xiaomiAccount.name)
                        .append("oaid", identifier.toString())
                        .append("timestamp", System.currentTimeMillis().toString())
                        .append("type", type.toString())
                        .apply {
                            if (!trainId.isNullOrEmpty()) {
                                append("trainId", trainId)
                            }
                        },
                    xiaomiAccount, avatarAccount, 0, false, avatarAccount
                )
            } catch (e: Exception) {
                DefaultLogger.w("RequestUtils", "queryLimitTimes failed reason => $e")
                return AsyncResult.create(-6)
            }
            // A non-zero code is logged with the full reply and returned as the result code.
            val errorCode = CheckResult.parseErrorCode(
               result
            )
            if (errorCode != 0) {
                logw("queryCreateImageTimes failed, $result", "RequestUtils")
                return AsyncResult.create(errorCode)
            }
            logd("queryCreateImageTimes success, data is $result", "RequestUtils")
            val json = result.optJSONObject("data")
            if (json == null || json.length() == 0) return AsyncResult.create(-2)
            val times = GsonUtils.fromJson(json, ImageCreateTimes::class.java)
            return AsyncResult.create(0, times)
        }

        /**
         * 提交生图任务，获取任务 id
         *
         * success requestId
         */
        fun create(
            modelId: String,
            themeId: String?,
            prompt: String,
            num: Int
        ): AsyncResult<String> {
            // Delegates with a null requestId, which the body below then leaves out.
            return create(
                modelId, themeId, prompt, num, null
            )
        }

        fun create(
            modelId: String,
            themeId: String?,
            prompt: String,
            num: Int,
            requestId: String?
        ): AsyncResult<String> {
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return AsyncResult.create(
                -11
            )
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(-4)
            val extToken = CloudUtils.getExtToken(context, account, "miuisec_avatar")
                ?: return AsyncResult.create(-3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext());
            // Android's JSONObject.put drops the key when the value is null, so a null themeId or
            // requestId is left out of the body.
            val body = JSONObject().apply {
                put("modelId", modelId)
                put("themeId", themeId)
                put("prompt", prompt)
                put("num", num)
                put("requestId", requestId)
            }
            // The POST is not wrapped in try, so request errors propagate to the caller.
            val result = CloudUtils.postToXiaomi(
                HOST_IMAGE_CREATE, createNameValuePairParams().append("miId", account.name)
                    .append("oaid", identifier.toString())
                    .append("timestamp", System.currentTimeMillis().toString()),
                body, account, extToken, 0, false, 0, extToken
            )
            val errorCode = CheckResult.parseErrorCode(
                result
            )
            if (errorCode != 0) {
                logw("create failed, reason is $errorCode", "RequestUtils")
                return AsyncResult.create(errorCode)
            }
            logw("create success, reason is $result", "RequestUtils")
            val data = result?.optJSONObject("data")
            if (data == null || data.length() == 0) return AsyncResult.create(-2)
            // getString throws JSONException when data has no requestId.
            return AsyncResult.create(0, data.getString("requestId"))
        }


        /**
         * 随机的提示词
         * success List<String>
         */
        @Throws(
            GalleryMiCloudServerException::class,
            IOException::class,
            URISyntaxException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            JSONException::class
        )
        fun requestRandomPrompt(modelId: String): AsyncResult<List<String>> {
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return AsyncResult.create(
                -11
            )
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(-4)
            val extToken = CloudUtils.getExtToken(context, account, "miuisec_avatar")
                ?: return AsyncResult.create(-3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext());
            val result = CloudUtils.getFromXiaomi(
                HOST_GET_RANDOM_PROMPT, createNameValuePairParams()
                    .append("miId", account.name)
                    .append("oaid", identifier.toString())
                    .append("timestamp", System.currentTimeMillis().toString())
                    .append("modelId", modelId),
                account, null, 0, false, extToken
            )
            val errorCode = CheckResult.parseErrorCode(
                result
            )
            if (errorCode != 0) {
                logw("create failed, reason is $errorCode", "RequestUtils")
                return AsyncResult.create(errorCode)
            }
            logw("create success, reason is $result", "RequestUtils")
            val data = result?.optJSONObject("data")
            if (data == null || data.length() == 0) return AsyncResult.create(-2)
            // getJSONArray throws JSONException when result is missing; an empty array skips the
            // loop and gives an empty list.
            val jsonArray = data.getJSONArray("result")
            val list = ArrayList<String>()
            if (jsonArray != null) {
                val size = jsonArray.length()
                for (i in 0..size - 1) {
                    list.add(jsonArray.getString(i))
                }
            }
            return AsyncResult.create(0, list)
        }

        /**
         * 获取模型的 PreWork 信息
         */
        @Throws(
            GalleryMiCloudServerException::class,
            IOException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            JSONException::class
        )
        fun obtainPreWork(modelId: String): AsyncResult<PreWork> {
            if (!BaseGalleryPreferences.CTA.canConnectNetwork()) return AsyncResult.create(
                -11
            )
            val context = GalleryApp.sGetAndroidContext()
            val account = AccountHelper.getXiaomiAccount(context) ?: return AsyncResult.create(-4)
            val extToken = CloudUtils.getExtToken(context, account, "miuisec_avatar")
                ?: return AsyncResult.create(-3)
            val identifier = IdentifierManager.getOAID(StaticContext.sGetAndroidContext());
            // modelId is the only field in the body.
            val requestBody = JSONObject().apply {
                put("modelId", modelId)
            }
            val result = CloudUtils.postToXiaomi(
                HOST_OBTAIN_PREWORK, createNameValuePairParams().append("miId", account.name)
                    .append("oaid", identifier.toString())
                    .append("timestamp", System.currentTimeMillis().toString()),
                requestBody, account, extToken, 0, false, 0, extToken
            )
            val errorCode = CheckResult.parseErrorCode(
                result
            )
            if (errorCode != 0) {
                logw("obtainPreWork failed, reason is $errorCode", "RequestUtils")
                return AsyncResult.create(errorCode)
            }
            val data = result?.optJSONObject("data")
            if (data == null || data.length() == 0) return AsyncResult.create(-2)
            // The return inside the argument leaves the method with -2 when safefromJson yields
            // null, so a null PreWork never comes back with code 0.
            return AsyncResult.create(
                0, GsonUtils.safefromJson(data.toString(), PreWork::class.java)
                    ?: return AsyncResult.create(-2)
            )
        }

        // A training photo by its train id and hash: fetched (getImageInTrainSet) and decoded to a Bitmap
        val getPictureDataInBase64: (String, String) -> Bitmap? = PictureDataInBase64
    }
}
