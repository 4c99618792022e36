/*
 * Converts objects to and from JSON with Gson: strings, files, assets and streams in, strings or
 * files out. Every reader except fromAssets logs any failure and returns null. fromAssets can
 * throw IOException when opening the asset. The string writers return an empty string for null
 * input or a JsonIOException. toFile writes the indented form through toPrettyJson.
 */
package com.xiaomi.taiyi.sdk.base.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Type

object JsonUtil {
    private const val TAG = "JsonUtil"
    private const val EMPTY = ""

    /**
     * Gson instances are thread-safe once built, so these two shared instances serve all calls.
     */
    private val gson = Gson()
    private val printGson = GsonBuilder().setPrettyPrinting().create()

    @JvmStatic
    fun <T> fromJson(json: String, clazz: Class<T>): T? {
        return try {
            gson.fromJson(json, clazz)
        } catch (e: JsonSyntaxException) {
            SdkLog.e(TAG, "fromJson $json JsonSyntaxException! ${e.message}")
            null
        } catch (e: JsonIOException) {
            SdkLog.e(TAG, "fromJson $json JsonIOException! ${e.message}")
            null
        } catch (e: Exception) {
            SdkLog.e(TAG, "fromJson $json Exception! ${e.message}")
            null
        }
    }

    @JvmStatic
    fun <T> fromJson(json: String, type: Type): T? {
        return try {
            gson.fromJson<T>(json, type)
        } catch (e: JsonSyntaxException) {
            SdkLog.e(TAG, "fromJson $json JsonSyntaxException! ${e.message}")
            null
        } catch (e: JsonIOException) {
            SdkLog.e(TAG, "fromJson $json JsonIOException! ${e.message}")
            null
        } catch (e: Exception) {
            SdkLog.e(TAG, "fromJson $json Exception! ${e.message}")
            null
        }
    }

    @JvmStatic
    fun <T> fromFile(filePath: String, type: Type): T? {
        return try {
            val file = File(filePath)
            // A missing file yields null without reading. Parse errors return null from fromJson
            // and never reach the catches below.
            if (!file.exists()) {
                SdkLog.e(TAG, "fromFile $filePath file not exist!")
                return null
            }
            val json = file.readText()
            fromJson<T>(json, type)
        } catch (e: IOException) {
            SdkLog.eMask(TAG, "fromFile $filePath IOException! ${e.message}")
            null
        } catch (e: Exception) {
            SdkLog.eMask(TAG, "fromFile $filePath Exception! ${e.message}")
            null
        }
    }

    /**
     * Only the asset open can throw, since fromStream turns parse failures into null. use closes
     * the asset stream in both cases.
     */
    @Throws(IOException::class)
    fun <T> fromAssets(context: Context, name: String, type: Type): T? {
        return context.assets.open(name).use { inputStream ->
            fromStream<T>(inputStream, type)
        }
    }

    @JvmStatic
    fun <T> fromStream(input: InputStream, type: Type): T? {
        return try {
            // Bytes are always decoded as UTF-8. Closing the reader also closes input, so the
            // caller's stream is closed when this returns.
            val reader = InputStreamReader(input, Charsets.UTF_8)
            reader.use {
                gson.newJsonReader(reader).use { jsonReader ->
                    gson.fromJson<T>(jsonReader, type)
                }
            }
        } catch (e: JsonParseException) {
            SdkLog.e(TAG, "fromStream JsonParseException! ${e.message}")
            null
        } catch (e: Exception) {
            SdkLog.e(TAG, "fromStream Exception! ${e.message}")
            null
        }
    }

    @JvmStatic
    fun toJson(o: Any?): String {
        // Null becomes an empty string rather than the JSON literal null. Callers therefore cannot
        // tell it apart from a failed conversion.
        if (o == null) {
            return EMPTY
        }
        return try {
            gson.toJson(o)
        } catch (e: JsonIOException) {
            SdkLog.e(TAG, "toJson $o JsonIOException! ${e.message}")
            return EMPTY
        }
    }

    @JvmStatic
    fun toPrettyJson(o: Any?): String {
        if (o == null) {
            return EMPTY
        }
        return try {
            printGson.toJson(o)
        } catch (e: JsonIOException) {
            SdkLog.e(TAG, "toPrettyJson $o JsonIOException! ${e.message}")
            EMPTY
        }
    }

    fun toFile(o: Any?, filePath: String): Boolean {
        if (o == null) {
            return false
        }
        val json = toPrettyJson(o)
        // An empty result, which toPrettyJson returns on JsonIOException, stops the method before
        // the file is touched.
        if (json.isEmpty()) {
            SdkLog.e(TAG, "toFile $o json is empty!")
            return false
        }
        return try {
            val file = File(filePath)
            // FileOutputStream creates or truncates the file in either branch. A missing parent
            // directory makes createNewFile or the stream throw IOException, which is reported as
            // false.
            if (!file.exists()) {
                file.createNewFile()
            } else {
                file.delete()
            }
            // use closes the writer and the stream even when write throws, and the exception still
            // reaches the catches below.
            FileOutputStream(file).use { outputStream ->
                OutputStreamWriter(outputStream, "UTF-8").use {
                    it.write(json)
                    it.flush()
                }
            }
            true
        } catch (e: SecurityException) {
            SdkLog.eMask(TAG, "toFile $o -> $filePath SecurityException! ${e.message}")
            false
        } catch (e: IOException) {
            SdkLog.eMask(TAG, "toFile $o -> $filePath IOException! ${e.message}")
            false
        } catch (e: Exception) {
            SdkLog.eMask(TAG, "toFile $o -> $filePath Exception! ${e.message}")
            false
        }
    }
}
