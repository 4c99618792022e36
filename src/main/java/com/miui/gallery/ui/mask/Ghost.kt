/*
 * Reaches the hidden android.view.GhostView class by reflection. The class and its addGhost and
 * removeGhost methods are looked up lazily on first use and invoked as statics with a null
 * receiver. Lookup or invocation failures reach the caller as exceptions.
 */
package com.miui.gallery.ui.mask

import android.view.View
import android.view.ViewGroup
import java.lang.reflect.Method

object Ghost {
    val class_GhostView: Class<*> by lazy {
        Class.forName("android.view.GhostView")
    }

    val method_GhostView_addGhost: Method by lazy {
        class_GhostView.getDeclaredMethod(
            "addGhost",
            View::class.java, ViewGroup::class.java
        )
    }

    val method_GhostView_removeGhost: Method by lazy {
        class_GhostView.getDeclaredMethod("removeGhost", View::class.java)
    }

    fun addGhost(view: View, viewGroup: ViewGroup) {
        method_GhostView_addGhost.invoke(null, view, viewGroup)
    }

    fun removeGhost(view: View) {
        method_GhostView_removeGhost.invoke(null, view)
    }
}
