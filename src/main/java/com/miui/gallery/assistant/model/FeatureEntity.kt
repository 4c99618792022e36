/*
 * Maps one row of the FeatureEntity table to a Kotlin object and back through the Entity base
 * class: getTableColumns declares the schema, onInitFromCursor fills the fields from a Cursor, and
 * onConvertToContents copies them into ContentValues for writing. fromCursor is the entry point
 * that builds a fresh instance and runs the cursor read. The nested PetExtraInfo class holds the
 * detection results taken from a PetInfo. coverPetInfoToExtraJson turns it into a JSON string with
 * a dedicated Gson, and formatString parses such a string back through GsonUtils.
 */
package com.miui.gallery.assistant.model

import android.content.ContentValues
import android.database.Cursor
import android.graphics.Rect
import android.graphics.RectF

import androidx.annotation.Keep

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import com.miui.gallery.dao.base.Entity
import com.miui.gallery.dao.base.TableColumn
import com.miui.gallery.util.GsonUtils
import com.tetras.pet.model.PetInfo
import com.tetras.pet.model.Point3f

import java.lang.reflect.Type

@Keep
class FeatureEntity : Entity() {
    var faceId: Long = 0
    var groupId: Long = 0
    var originGroupId: Long = 0
    var feature: ByteArray? = null
    /**
     * Nullable so that ContentValues.put can store SQL NULL, even though the initializer starts it
     * at 0f.
     */
    var qualityScore: Float? = 0f
    /**
     * -1 is the same fallback that onInitFromCursor passes for this column.
     */
    var mediaId: Int = -1
    var mediaPath: String? = ""
    var mediaSha1: String? = ""
    var modifyTime: Long = 0
    /**
     * A new instance holds "" here, but onInitFromCursor falls back to "{}". Code that compares
     * against either value has to expect both.
     */
    var petExtras: String? = ""
    var extras: String? = ""
    var featureType: String? = ""

    override fun getTableName(): String = TABLE_NAME

    /**
     * Each column name matches a field name and the key used in onInitFromCursor and
     * onConvertToContents. Renaming one means changing all three places, or rows will read or
     * write the wrong columns.
     */
    override fun getTableColumns(): MutableList<TableColumn> {
        val columns: MutableList<TableColumn> = mutableListOf<TableColumn>()
        Entity.addColumn(columns, "faceId", "INTEGER")
        Entity.addColumn(columns, "groupId", "INTEGER")
        Entity.addColumn(columns, "originGroupId", "INTEGER")
        Entity.addColumn(columns, "feature", "BLOB")
        Entity.addColumn(columns, "qualityScore", "REAL")
        Entity.addColumn(columns, "mediaId", "INTEGER")
        Entity.addColumn(columns, "mediaPath", "TEXT")
        Entity.addColumn(columns, "mediaSha1", "TEXT")
        Entity.addColumn(columns, "modifyTime", "INTEGER")
        Entity.addColumn(columns, "petExtras", "TEXT")
        Entity.addColumn(columns, "extras", "TEXT")
        Entity.addColumn(columns, "featureType", "TEXT")
        return columns
    }

    /**
     * The third argument to each Entity helper is the fallback value for that column. feature and
     * qualityScore use helpers without an explicit fallback.
     */
    override fun onInitFromCursor(cursor: Cursor) {
        faceId = Entity.getLongDefault(cursor, "faceId", 0)
        groupId = Entity.getLongDefault(cursor, "groupId", 0)
        originGroupId = Entity.getLongDefault(cursor, "originGroupId", 0)
        feature = Entity.getBlob(cursor, "feature")
        qualityScore = Entity.getFloat(cursor, "qualityScore")
        mediaId = Entity.getIntDefault(cursor, "mediaId", -1)
        mediaPath = Entity.getStringDefault(cursor, "mediaPath", "")
        mediaSha1 = Entity.getStringDefault(cursor, "mediaSha1", "")
        modifyTime = Entity.getLongDefault(cursor, "modifyTime", 0)
        // The "{}" fallback is not empty, so formatString does not short-circuit on it and hands
        // it to GsonUtils for parsing.
        petExtras = Entity.getStringDefault(cursor, "petExtras", "{}")
        extras = Entity.getStringDefault(cursor, "extras", "{}")
        featureType = Entity.getStringDefault(cursor, "featureType", "")
    }

    /**
     * A null ContentValues is ignored and nothing is written. Kotlin picks each put overload from
     * the field's static type, so feature goes to the byte-array overload and qualityScore to the
     * Float overload.
     */
    override fun onConvertToContents(values: ContentValues?) {
        if (values == null) return
        values.put("faceId", faceId)
        values.put("groupId", groupId)
        values.put("originGroupId", originGroupId)
        values.put("feature", feature)
        values.put("qualityScore", qualityScore)
        values.put("mediaId", mediaId)
        values.put("mediaPath", mediaPath)
        values.put("mediaSha1", mediaSha1)
        values.put("modifyTime", modifyTime)
        values.put("petExtras", petExtras)
        values.put("extras", extras)
        values.put("featureType", featureType)
    }

    companion object {
        const val TABLE_NAME = "FeatureEntity"

        @JvmStatic
        fun fromCursor(cursor: Cursor): FeatureEntity {
            val entity = FeatureEntity()
            entity.onInitFromCursor(cursor)
            return entity
        }
    }

    class PetExtraInfo(
        @SerializedName(value = "id") private val id: Int?,
        @SerializedName(value = "bodyRect") private val bodyRect: RectF?,
        @SerializedName(value = "faceRect") private val faceRect: RectF?,
        @SerializedName(value = "points") private val points: Array<Point3f>?,
        @SerializedName(value = "bodyScore") private val bodyScore: Float?,
        @SerializedName(value = "faceScore") private val faceScore: Float?,
        @SerializedName(value = "qualityScore") private val qualityScore: Float?,
        @SerializedName(value = "iqaScore") private val iqaScore: Float?,
        @SerializedName(value = "poseScore") private val poseScore: Float?,
        @SerializedName(value = "sizeScore") private val sizeScore: Float?,
        @SerializedName(value = "occludeScore") private val occludeScore: Float?,
        @SerializedName(value = "reservedParam") private val reservedParam: String?
    ) {

        fun getIqaScore(): Float? = iqaScore

        fun getPoseScore(): Float? = poseScore

        fun getSizeScore(): Float? = sizeScore

        fun getOccludeScore(): Float? = occludeScore

        /**
         * reservedParam is left out of equality, so two instances that differ only there compare
         * equal. points is an array, so it is compared with contentEquals because an array's own
         * equals checks identity.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PetExtraInfo) return false

            if (id != other.id) return false
            if (bodyScore != other.bodyScore) return false
            if (faceScore != other.faceScore) return false
            if (qualityScore != other.qualityScore) return false
            if (iqaScore != other.iqaScore) return false
            if (poseScore != other.poseScore) return false
            if (sizeScore != other.sizeScore) return false
            if (occludeScore != other.occludeScore) return false
            if (bodyRect != other.bodyRect) return false
            if (faceRect != other.faceRect) return false
            if (points != null) {
                if (other.points == null) return false
                if (!points!!.contentEquals(other.points!!)) return false
            } else if (other.points != null) return false

            return true
        }

        /**
         * This covers the same fields as equals, including the content hash of points, so equal
         * instances hash alike. Each step multiplies the running value by 31 and adds the next
         * field's hash, or 0 when that field is null.
         */
        override fun hashCode(): Int {
            var result = id ?: 0
            result = 31 * result + (bodyScore?.hashCode() ?: 0)
            result = 31 * result + (faceScore?.hashCode() ?: 0)
            result = 31 * result + (qualityScore?.hashCode() ?: 0)
            result = 31 * result + (iqaScore?.hashCode() ?: 0)
            result = 31 * result + (poseScore?.hashCode() ?: 0)
            result = 31 * result + (sizeScore?.hashCode() ?: 0)
            result = 31 * result + (occludeScore?.hashCode() ?: 0)
            result = 31 * result + (bodyRect?.hashCode() ?: 0)
            result = 31 * result + (faceRect?.hashCode() ?: 0)
            result = 31 * result + (points?.contentHashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            // contentToString prints the elements of points, or "null" when the array is null,
            // instead of the array's identity string.
            return "PetExtraInfo(id=$id, bodyRect=$bodyRect, faceRect=$faceRect, points=${points.contentToString()}, bodyScore=$bodyScore, faceScore=$faceScore, qualityScore=$qualityScore, iqaScore=$iqaScore, poseScore=$poseScore, sizeScore=$sizeScore, occludeScore=$occludeScore, reservedParam=$reservedParam)"
        }

        companion object {
            /**
             * Built once, on first access. serializeSpecialFloatingPointValues lets NaN or
             * infinite scores be written out. Without it, Gson throws on them.
             */
            val gson: Gson by lazy {
                GsonBuilder()
                    .serializeSpecialFloatingPointValues()
                    .registerTypeAdapter(Rect::class.java, object : JsonSerializer<Rect> {
                        override fun serialize(
                            src: Rect?,
                            typeOfSrc: Type?,
                            context: JsonSerializationContext?
                        ): JsonElement {
                            val jsonObject = JsonObject()
                            // If any argument is null, the result is an empty JSON object rather
                            // than an exception.
                            if (src != null && typeOfSrc != null && context != null) {
                                jsonObject.addProperty("left", src.left)
                                jsonObject.addProperty("top", src.top)
                                jsonObject.addProperty("right", src.right)
                                jsonObject.addProperty("bottom", src.bottom)
                            }
                            return jsonObject
                        }
                    })
                    .registerTypeAdapter(RectF::class.java, object : JsonSerializer<RectF> {
                        override fun serialize(
                            src: RectF?,
                            typeOfSrc: Type?,
                            context: JsonSerializationContext?
                        ): JsonElement {
                            val jsonObject = JsonObject()
                            // Writes the four float edges as plain properties, for example
                            // {"left":1.0,"top":2.0,"right":3.0,"bottom":4.0}.
                            if (src != null && typeOfSrc != null && context != null) {
                                jsonObject.addProperty("left", src.left)
                                jsonObject.addProperty("top", src.top)
                                jsonObject.addProperty("right", src.right)
                                jsonObject.addProperty("bottom", src.bottom)
                            }
                            return jsonObject
                        }
                    })
                    .registerTypeAdapter(Array<Point3f>::class.java, object : JsonSerializer<Array<Point3f>> {
                        override fun serialize(
                            src: Array<Point3f>?,
                            typeOfSrc: Type?,
                            context: JsonSerializationContext?
                        ): JsonElement {
                            val jsonArray = JsonArray()
                            // A null array or null context produces an empty JSON array.
                            if (src != null && typeOfSrc != null && context != null) {
                                val size = src.size
                                for (index in 0 until size) {
                                    val point = src[index]
                                    val jsonObject = JsonObject()
                                    jsonObject.addProperty("x", point.x)
                                    jsonObject.addProperty("y", point.y)
                                    jsonObject.addProperty("z", point.z)
                                    jsonArray.add(jsonObject)
                                }
                            }
                            return jsonArray
                        }
                    })
                    .create()
            }

            /**
             * Returns null for null or empty input and for any exception while parsing. Callers
             * cannot tell malformed JSON from missing data. Parsing goes through GsonUtils, not
             * the gson above, so the serializers registered there play no part here.
             */
            fun formatString(extra: String?): PetExtraInfo? {
                var petExtraInfo: PetExtraInfo? = null
                if (extra != null && extra.length != 0) {
                    try {
                        petExtraInfo = GsonUtils.fromJson(extra, PetExtraInfo::class.java)
                    } catch (e: Exception) {
                    }
                }
                return petExtraInfo
            }

            /**
             * Copies each value straight from PetInfo. The points array is passed by reference, so
             * the result shares it with petInfo.
             */
            fun fromPetInfo(petInfo: PetInfo): PetExtraInfo =
                PetExtraInfo(
                    petInfo.id, petInfo.bodyRect, petInfo.faceRect, petInfo.points,
                    petInfo.bodyScore, petInfo.faceScore, petInfo.qualityScore,
                    petInfo.iqaScore, petInfo.poseScore, petInfo.sizeScore,
                    petInfo.occludeScore, petInfo.reservedParam
                )

            /**
             * A null PetInfo gives "", which formatString maps back to null. Otherwise the JSON
             * comes from the custom gson, including its RectF and Point3f layouts.
             */
            fun coverPetInfoToExtraJson(petInfo: PetInfo?): String {
                if (petInfo == null) {
                    return ""
                } else {
                    val petExtraInfo = fromPetInfo(petInfo)
                    return gson.toJson(petExtraInfo)
                }
            }
        }
    }
}
