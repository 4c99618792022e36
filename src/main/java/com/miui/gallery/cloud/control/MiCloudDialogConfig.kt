/*
 * Immutable value holding three Long settings for the space-full tip.
 */
package com.miui.gallery.cloud.control

data class MiCloudDialogConfig(val clearSpaceFullCountInterval: Long, val maxSpaceFullTipShowCount:Long, val minSpaceFullTipShowDuration: Long)
