/*
 * A MiGLTextureView that hosts a PhotoImageRenderer with alpha support. It forwards the crop
 * bitmap and point data to that renderer and stops frame callbacks when it is detached.
 */
package com.miui.gallery.ui.photoPage.imagesegment.gl.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.miui.gallery.ui.photoPage.imagesegment.gl.bean.PointBean
import com.miui.gallery.ui.photoPage.imagesegment.gl.program.PhotoImageRenderer
import miuix.mgl.frame.MiGLTextureView

class SegmentGLTextureView : MiGLTextureView<PhotoImageRenderer> {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun initView() {
        // Alpha support is requested before the base initialization runs.
        setSupportAlpha()
        super.initView()
    }

    fun setCropBitmap(bitmap: Bitmap) {
        // While no renderer is set, miRenderer is null and the call does nothing.
        miRenderer?.setCropBitmap(bitmap)
    }

    fun setPointBean(pointBean: PointBean) {
        miRenderer?.setPointBean(pointBean)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopDoFrame()
    }
}
