package com.miui.gallery.gallerywidget.custom.ui

/**
 * The photo strip's move and delete actions of an editor page ([PhotoAdapterActionListener]):
 * the shared editor base names it WidgetPhotoActionListener, the image page PhotoActionListener.
 */
typealias WidgetPhotoActionListener = PhotoAdapterActionListener

typealias PhotoActionListener = PhotoAdapterActionListener
