package com.miui.gallery.ktx

import android.content.Context

/** The pixel offset of a dimension named in a package's resources (e.g. android's status_bar_height); 0 when none. */
fun dimenPxOffset(context: Context, name: String, defPackage: String): Int {
    val id = context.resources.getIdentifier(name, "dimen", defPackage)
    return if (id == 0) 0 else context.resources.getDimensionPixelOffset(id)
}
