package com.miui.gallery.ai.utils

import android.view.View
import android.view.ViewGroup
import com.miui.gallery.ai.ext.dp2px

class ViewUtils {
    companion object {

        /**
         * Based on the style of full screen gestures, adjust the height on the
         * bottom margin of bottom button offset to the nav_bar .
         */
        fun fitButtonMarginBottom(view: View) {
            // Other navigation styles and non-margin layout params leave the view unchanged.
            if (AiGalleryUtil.isFullScreenGestureNav(view.context)) {
                val layoutParams = view.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.bottomMargin = dp2px(44f).toInt()
                    // Setting the params again makes the view request a new layout with the
                    // margin.
                    view.setLayoutParams(layoutParams)
                }
            }
        }

        fun showView(view: View) {
            if (view.visibility != View.VISIBLE) {
                view.visibility = View.VISIBLE
            }
        }

        fun hideView(view: View) {
            // GONE rather than INVISIBLE, so the hidden view takes no layout space.
            if (view.visibility != View.GONE) {
                view.visibility = View.GONE
            }
        }
    }
}
