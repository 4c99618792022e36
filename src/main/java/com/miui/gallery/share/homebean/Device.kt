/*
 * Models one device of a home, mapped from JSON through Gson's SerializedName, with value equality
 * so that device lists, and the HomeInfo objects holding them, compare field by field. Three
 * properties take JSON keys that differ from their Kotlin names. Those with private setters or
 * private storage are never assigned by code in this class, so their values come only from
 * deserialization.
 */
package com.miui.gallery.share.homebean

import com.google.gson.annotations.SerializedName

class Device {

    /**
     * getSharedDeviceNum counts the devices where this is true.
     */
    @SerializedName(value = "albumEnabled")
    var albumEnabled: Boolean = false
        private set

    var albumSupported: Boolean = false

    var deviceId: String? = null

    var deviceName: String? = null

    var iconUrl: String? = null

    /**
     * Filled from JSON key model; it is private with no getter, so only equals, hashCode and
     * toString read it.
     */
    @SerializedName(value = "model")
    private var deviceModel: String? = null

    var deviceOnline: Boolean = false

    /**
     * Filled from JSON key roomName; getHomeRoomNum counts its distinct non-null values.
     */
    @SerializedName(value = "roomName")
    var deviceRom: String? = null
        private set
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Device) return false

        if (albumEnabled != other.albumEnabled) return false
        if (albumSupported != other.albumSupported) return false
        if (deviceId != other.deviceId) return false
        if (deviceName != other.deviceName) return false
        if (iconUrl != other.iconUrl) return false
        if (deviceModel != other.deviceModel) return false
        if (deviceOnline != other.deviceOnline) return false
        if (deviceRom != other.deviceRom) return false

        return true
    }

    /**
     * Mixes the same eight properties that equals compares, so equal devices hash alike; a null
     * string hashes to 0.
     */
    override fun hashCode(): Int {
        var result = albumEnabled.hashCode()
        result = 31 * result + albumSupported.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + deviceName.hashCode()
        result = 31 * result + iconUrl.hashCode()
        result = 31 * result + deviceModel.hashCode()
        result = 31 * result + deviceOnline.hashCode()
        result = 31 * result + deviceRom.hashCode()
        return result
    }

    override fun toString(): String {
        return "Device(albumEnabled=$albumEnabled, albumSupported=$albumSupported, " +
                "deviceId=$deviceId, deviceName=$deviceName, iconUrl=$iconUrl, " +
                "deviceModel=$deviceModel, deviceOnline=$deviceOnline, deviceRom=$deviceRom)"
    }

}
