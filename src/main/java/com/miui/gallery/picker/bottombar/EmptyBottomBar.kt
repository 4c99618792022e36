/*
 * Bottom bar that adds nothing; each lifecycle callback stays the interface's default no-op.
 */
package com.miui.gallery.picker.bottombar

class EmptyBottomBar : IPickBottomBarManager {
}
