/*
 * Carries the single Boolean showTopBarCloudSpaceNotice, compared by value.
 */
package com.miui.gallery.cloud.control

data class TopBarCloudSpaceNoticeConfig(val showTopBarCloudSpaceNotice: Boolean)
