package com.miui.gallery.gallerywidget.custom.ui

/**
 * How the widget editor is laid out: in a floating window, as a panel beside the widget (large
 * screens and pads, launched with the widget's rect), or over the full screen.
 */
enum class LayoutMode {
    FLOATING,
    SHORTCUT,
    FULL_SCREEN
}
