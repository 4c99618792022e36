/*
 * Holds one process-wide mutable fragment navigation id, which starts at -1 until something
 * assigns it.
 */
package com.miui.gallery.util

object FragmentNavInfo {
    var fragmentNavId = -1
}
