package com.miui.gallery.share.utils

/**
 * Action types for enabling or disabling a device
 */
enum class DEVICE_ACTION_TYPE(val type: String) {
    /**
     * type holds each action's string, which is the constant name without its TYPE_ prefix.
     */
    TYPE_ENABLE_DEVICE("EnableDevice"),
    TYPE_DISABLE_DEVICE("DisableDevice")
}
