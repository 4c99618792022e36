/*
 * A runtime exception whose localized message prefixes the given detail with fixed mask-layer
 * build failure text.
 */
package com.miui.gallery.ui.longpress.exception

class BuildException(private var mDetailMessage: String?) : RuntimeException() {
    private val serialVersionUID: Long = 6208777692136933357L
    override fun getLocalizedMessage(): String {
        return "Build MaskLayer failed: $mDetailMessage"
    }
}
