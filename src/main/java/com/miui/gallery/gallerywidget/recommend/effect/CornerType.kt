/*
 * Four rectangle corners, each pairing left or right with top or bottom.
 */
package com.miui.gallery.gallerywidget.recommend.effect

enum class CornerType {
    LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
}
