/*
 * An immutable data class holding one Boolean flag, with value-based equality.
 */
package com.miui.gallery.base.control

data class TopBarCloudSpaceNoticeConfig(val showTopBarCloudSpaceNotice : Boolean)
