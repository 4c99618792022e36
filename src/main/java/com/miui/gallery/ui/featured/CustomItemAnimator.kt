/*
 * Replaces the default removal animation with a 1 ms fade. When the fade ends, alpha is set back
 * to 1 so the view shows when it is reused, and RecyclerView is told the removal is finished.
 */
package com.miui.gallery.ui.featured

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

class CustomItemAnimator : DefaultItemAnimator() {

    override fun animateRemove(holder: RecyclerView.ViewHolder?): Boolean {
        holder?.let {
            it.itemView?.let { itemView ->
                itemView.animate()?.apply {
                    duration = 1
                    alpha(0f)
                    withEndAction {
                        itemView.alpha = 1f
                        dispatchRemoveFinished(holder)
                    }
                }
            }
        }

        return true
    }

}
