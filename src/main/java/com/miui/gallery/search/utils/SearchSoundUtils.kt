/*
 * Maps sound label texts to numeric sound codes for search, backed by a JSON file in the gallery
 * cache directory on primary storage. refreshConfig writes a supplied JSON array to that file when
 * its version is newer or the file is missing or empty. ensureInitCodeMap later parses the file
 * into the shared SOUND_TEXT_CODE_MAP, which findMatchSoundCode and getTextByCode read. The map is
 * filled only while it is empty, so rewriting the file does not change a map that is already
 * populated in the same process.
 */
package com.miui.gallery.search.utils

import ch.qos.logback.core.util.CloseUtil
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.preference.GalleryPreferences.SoundSearchPref
import com.miui.gallery.storage.FileOperation
import com.miui.gallery.util.BaseFileUtils
import com.miui.gallery.util.StorageUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.file.Files
import org.json.JSONArray

class SearchSoundUtils {
    companion object {
        @JvmField
        val SOUND_TEXT_CODE_MAP: MutableMap<String, Int> = LinkedHashMap()

        /**
         * 根据输入字符串返回匹配结果
         * 返回值中，key 为声音的 code，value 为匹配程度，仅包含匹配程度不低于 0.79f 的结果
         */
        fun findMatchSoundCode(keyword: String?): Map<Int, Float> {
            if (keyword.isNullOrEmpty()) return linkedMapOf()
            ensureInitCodeMap()
            val resultMap = linkedMapOf<Int, Float>()
            // Only the best score per code is kept. For example, labels scoring 0.8 and 0.9 that
            // both map to code 5 give {5: 0.9}, while a label scoring 0.7 is dropped.
            SOUND_TEXT_CODE_MAP.keys.forEach {
                val code = SOUND_TEXT_CODE_MAP[it] ?: return@forEach
                val value = MatchUtils.isSimilarStr(it, keyword)
                if (value < 0.79f) return@forEach
                val lastValue = resultMap[code] ?: 0f
                resultMap[code] = maxOf(lastValue, value)
            }
            return resultMap
        }

        /**
         * This is a linear reverse lookup. It does not call ensureInitCodeMap, so it returns null
         * until something else has loaded the map.
         */
        fun getTextByCode(code: Int): String? {
            SOUND_TEXT_CODE_MAP.keys.forEach {
                val itemCode = SOUND_TEXT_CODE_MAP[it] ?: return@forEach
                if (itemCode == code) {
                    return it
                }
            }
            return null
        }

        fun refreshConfig(version: Int, result: String?) {
            val preVersion = SoundSearchPref.getAloginVersion()
            val soundPath = getSoundFilePath()
            val localFile = File(soundPath)
            // For example, a stored version of 3 with an incoming 3 and a non-empty file does
            // nothing, while an incoming 4 rewrites the file.
            if (version > preVersion || !localFile.exists() || localFile.length() <= 0) {
                if (result.isNullOrEmpty()) {
                    return
                }
                DefaultLogger.w("SearchSoundUtils", "version is ${version},result is $result")
                try {
                    // Parsing only validates the text: invalid JSON throws and is logged, an empty
                    // array returns early, and in both cases the file is left untouched.
                    val jsonArray = JSONArray(result)
                    if (jsonArray.length() <= 0) return
                    // The version is stored only after a successful write, so a failed write keeps
                    // the old version and a later call tries again.
                    if (saveString(result)) {
                        SoundSearchPref.setAloginVersion(version)
                    }
                } catch (e: Exception) {
                    DefaultLogger.w("SearchSoundUtils", "exception " + e)
                }
            }
        }

        /**
         * Expects an array of objects, each with an int typeCode and a soundType whose string form
         * is a JSON array of labels.
         */
        fun ensureInitCodeMap() {
            if (SOUND_TEXT_CODE_MAP.isNotEmpty()) return
            val jsonArray = readConfig() ?: return
            val size = jsonArray.length()
            if (size <= 0) return
            for (i in 0 until size) {
                try {
                    val json = jsonArray.getJSONObject(i)
                    // optInt yields 0 when typeCode is absent.
                    val code = json.optInt("typeCode")
                    // If soundType is missing, the resulting text is not a valid JSON array, so
                    // parsing it throws and the catch below ends the loop.
                    val typeStr = json.optString("soundType") ?: continue
                    val typeArray = JSONArray(typeStr)
                    val innerSize = typeArray.length()
                    for (j in 0 until innerSize) {
                        val value = typeArray.optString(j) ?: continue
                        SOUND_TEXT_CODE_MAP[value] = code
                    }
                } catch (e: Exception) {
                    DefaultLogger.w("SearchSoundUtils", "init exception " + e)
                    // A malformed entry stops parsing: entries before it stay in the map and later
                    // ones are skipped. If the very first entry fails, the map stays empty and the
                    // next call parses the file again.
                    break
                }
            }
        }

        /**
         * Returns null when the file is missing or unreadable, or when its content is not a JSON
         * array.
         */
        fun readConfig(): JSONArray? {
            val file = File(getSoundFilePath())
            if (!file.exists()) {
                return null
            }
            var reader: BufferedReader? = null
            return try {
                reader = BufferedReader(Files.newBufferedReader(file.toPath()))
                reader.use {
                    val result = it.readText()
                    JSONArray(result)
                }
            } catch (e: Exception) {
                return null
            } finally {
                CloseUtil.closeQuietly(reader)
            }
        }

        fun saveString(result: String): Boolean {
            var writer: OutputStreamWriter? = null
            return try {
                val localFilePath = getSoundFilePath()
                // This replaces the whole file with the new content. Any exception makes the
                // method return false.
                writer = OutputStreamWriter(FileOutputStream(localFilePath))
                writer.write(result)
                SearchLog.i("SearchSoundUtils", "Save sound result %s succeed", result)
                true
            } catch (e: Exception) {
                SearchLog.i("SearchSoundUtils", "Save  sound result %s failed", result)
                false
            } finally {
                CloseUtil.closeQuietly(writer)
            }
        }

        fun getSoundFilePath(): String {
            val dir =
                StorageUtils.getPathInPrimaryStorage("/Android/data/com.miui.gallery/cache/searchCache")
            FileOperation.begin("SearchSoundUtils", "getSoundPath").use {
                // The directory is ensured on every call, so both reading and writing get a path
                // whose parent exists.
                it.ensureDirAction(dir, false).run()
                return BaseFileUtils.concat(dir, "search_sound_code_map.json")
            }
        }
    }
}
