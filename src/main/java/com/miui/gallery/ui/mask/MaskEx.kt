/*
 * Builds a Mask with MaskLayerBuilder from a menu id and both listeners, shows it at once over the
 * receiver view, and returns it so the caller can dismiss it later.
 */
package com.miui.gallery.ui.mask

import android.view.View
import androidx.annotation.MenuRes
import androidx.annotation.UiThread
import androidx.fragment.app.FragmentActivity

@UiThread
fun View.showRoundRectMenu(
    activity: FragmentActivity,
    @MenuRes menuId: Int,
    visibilityChanged: MaskLayerBuilder.OnVisibilityChangedListener?,
    onMenuItemListener: MaskLayerBuilder.OnMenuItemListener
): Mask {
    return MaskLayerBuilder()
        .setMenuId(menuId)
        .setOnVisibilityChangedListener(visibilityChanged)
        .setOnMenuItemListener(onMenuItemListener)
        .createMask().also { mask ->
            mask.show(activity, this)
        }
}
