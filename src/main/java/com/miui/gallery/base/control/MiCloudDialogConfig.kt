/*
 * An immutable holder for three Long settings on how often the space-full tip is shown.
 */
package com.miui.gallery.base.control

data class MiCloudDialogConfig(
    val clearSpaceFullCountInterval: Long,
    val maxSpaceFullTipShowCount : Long,
    val minSpaceFullTipShowDuration : Long,
)
