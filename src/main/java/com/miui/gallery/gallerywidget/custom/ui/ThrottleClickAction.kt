package com.miui.gallery.gallerywidget.custom.ui

import android.view.View

/**
 * throttleClick 的空点击回调
 */
internal val throttleClickAction: (View) -> Unit = { }
