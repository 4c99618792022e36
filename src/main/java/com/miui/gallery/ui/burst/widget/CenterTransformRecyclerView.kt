/*
 * A RecyclerView that lets an optional IChildViewTransformer adjust each child just before it is
 * drawn. The transformer also re-derives its sizes when the configuration changes.
 */
package com.miui.gallery.ui.burst.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView

class CenterTransformRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : GalleryRecyclerView(context, attrs, defStyleAttr) {

    private var childTransformer: IChildViewTransformer? = null

    interface IChildViewTransformer {
        fun transformChild(child: View?, parent: CenterTransformRecyclerView?)
        fun onConfigurationChanged()
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        // A child at least as wide as the list is drawn without being transformed.
        if (this.width <= child.width) {
            return super.drawChild(canvas, child, drawingTime)
        }
        // This runs on every draw of every narrower child, so the transformer's work scales with
        // frame rate and visible children.
        childTransformer?.transformChild(child, this)
        return super.drawChild(canvas, child, drawingTime)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        childTransformer?.onConfigurationChanged()
        DefaultLogger.d("CenterTransformRecyclerView", "rv onConfigurationChanged")
        // The nudge is posted, so it runs later from the view's message queue rather than inside
        // this callback.
        post { smoothScrollBy(1, 0) }//配置变化后轻微滑动一次，触发子view重新变换
    }

    fun setChildViewTransformer(childTransformer: IChildViewTransformer?) {
        this.childTransformer = childTransformer
    }

}
