/*
 * Holds the menu resource that Mask inflates and an optional block run on the inflated PopupMenu
 * before it shows.
 */
package com.miui.gallery.ui.mask

import miuix.appcompat.widget.PopupMenu

class Configuration {
    var menuRes: Int = 0
    var prepareMenuBlock: ((PopupMenu) -> Unit)? = null
}
