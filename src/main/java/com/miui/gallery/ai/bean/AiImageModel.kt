/*
 * Maps a trained image model from JSON with Gson. Each property is filled from the key named in
 * its annotation and has a private setter, so code outside the class can only read it. equals,
 * hashCode and toString cover all six properties.
 */
package com.miui.gallery.ai.bean

import com.google.gson.annotations.SerializedName

class AiImageModel {
    @SerializedName("modelId")
    lateinit var modelId: String
        private set

    @SerializedName("status")
    var status: Int = 0
        private set

    @SerializedName("modelName")
    lateinit var modelName: String
        private set

    @SerializedName("image")
    var image: String? = null
        private set

    @SerializedName("personId")
    var personId: String? = null
        private set


    /**
     * This property is read from the JSON key oldTrainId, so renaming the Kotlin property does not
     * change what is parsed.
     */
    @SerializedName("oldTrainId")
    var preModelId: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AiImageModel) return false

        if (modelId != other.modelId) return false
        if (status != other.status) return false
        if (modelName != other.modelName) return false
        if (image != other.image) return false
        if (personId != other.personId) return false
        if (preModelId != other.preModelId) return false

        return true
    }

    override fun hashCode(): Int {
        // modelId and modelName are lateinit, so hashCode, equals or toString on an instance where
        // either was never filled throws UninitializedPropertyAccessException.
        var result = modelId.hashCode()
        result = 31 * result + status
        result = 31 * result + modelName.hashCode()
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (personId?.hashCode() ?: 0)
        result = 31 * result + (preModelId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AiImageModel(modelId=$modelId, status=$status, modelName=$modelName, image=$image, personId=$personId, preModelId=$preModelId)"
    }


}
