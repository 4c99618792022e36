/*
 * Renders the segmentation effect in four chained passes each frame: path triangles into a
 * half-size target, two passes through quarter-size targets, then the glow composite. It also owns
 * the crop bitmap's texture and, through UdfHelper and two full-size targets, turns it into a mask
 * texture for the glow pass. The shaders read progressAnim and uProgress from here, and the path
 * shader writes uProgress back. onDrawFrame must follow onSurfaceChanged, since its !! reads throw
 * while the targets are still null.
 */
package com.miui.gallery.ui.photoPage.imagesegment.gl.program

import android.graphics.Bitmap
import com.miui.gallery.ui.photoPage.imagesegment.gl.bean.PointBean
import com.miui.gallery.ui.photoPage.imagesegment.gl.utils.UdfHelper
import javax.microedition.khronos.egl.EGLConfig
import miuix.mgl.frame.annotation.AnnoShader
import miuix.mgl.frame.mirender.AbsDefaultMiRender
import miuix.mgl.frame.shaderutils.TextureReader
import miuix.mgl.frame.variousbuffer.FBO

class PhotoImageRenderer: AbsDefaultMiRender() {

    /**
     * onDrawFrame drives four of these programs; the two mask programs are used only through
     * UdfHelper.createUdf.
     */
    @AnnoShader
    val pathShaderProgram = PathShaderProgram()

    @AnnoShader
    val hBlurShaderProgram = HBlurShaderProgram()

    @AnnoShader
    val vBlurShaderProgram = VBlurShaderProgram()

    @AnnoShader
    val glowShaderProgram = GlowShaderProgram()

    @AnnoShader
    val udfMaskShaderProgram = UdfMaskShaderProgram()

    @AnnoShader
    val udfBlurShaderProgram = UdfBlurShaderProgram()

    @JvmField
    var cropBitmap: Bitmap? = null

    /**
     * 0 means no crop texture yet; onDrawFrame retries the load while it stays 0.
     */
    var cropTextureId: Int = 0
    var cropBitmapWidth = 0
    var cropBitmapHeight = 0

    var fbo1: FBO? = null

    var fbo2: FBO? = null

    var fbo3: FBO? = null

    var fboUdf1:FBO? = null
    var fboUdf2:FBO? = null

    private val udfHelper = UdfHelper()

    var progressAnim = 0f
    var uProgress = 0f

    /**
     * Loads the texture at once, so this must run where the GL context is current.
     */
    fun setCropBitmap(bitmap: Bitmap){
        this.cropBitmap = bitmap
        cropTextureId = TextureReader.loadTexture(bitmap)
        cropBitmapWidth = cropBitmap?.width?:0
        cropBitmapHeight = cropBitmap?.height?:0
        if(cropTextureId != 0){
            glowShaderProgram.setCrop(cropTextureId)
            // Before onSurfaceChanged the mask targets are null; the mask is then built there
            // instead.
            if(this.fboUdf1 != null && this.fboUdf2 != null){
                glowShaderProgram.setUdfTex(udfHelper.createUdf(udfBlurShaderProgram,udfMaskShaderProgram, this.fboUdf1!!, this.fboUdf2!!,cropTextureId))
            }
        }
    }

    fun setPointBean(pointBean: PointBean){
        this.pathShaderProgram.setPointBean(pointBean)
    }

    override fun onSurfaceCreated(config: EGLConfig) {
        // A new surface gets a fresh texture load rather than reusing an earlier id.
        cropTextureId = TextureReader.loadTexture(cropBitmap)
        cropBitmapWidth = cropBitmap?.width?:0
        cropBitmapHeight = cropBitmap?.height?:0
        glowShaderProgram.setCrop(cropTextureId)
    }

    /**
     * Each target is destroyed before being recreated at the new size; e.g. width 1080 gives 540
     * for fbo1 and 270 for fbo2 and fbo3.
     */
    override fun onSurfaceChanged(width: Int, height: Int) {
        this.fbo1 = if(this.fbo1 == null) FBO(width / 2,height / 2,true) else {
            this.fbo1?.destroy()
            FBO(width / 2,height / 2,true)
        }
        this.fbo2 = if(this.fbo2 == null) FBO(width / 4,height / 4, true) else {
            this.fbo2?.destroy()
            FBO(width / 4,height / 4, true)
        }
        this.fbo3 = if(this.fbo3 == null) FBO(width / 4,height / 4, true) else {
            this.fbo3?.destroy()
            FBO(width / 4,height / 4, true)
        }
        this.fboUdf1 = if(this.fboUdf1 == null) FBO(width,height,true) else {
            this.fboUdf1?.destroy()
            FBO(width,height,true)
        }
        this.fboUdf2 = if(this.fboUdf2 == null) FBO(width,height,true) else {
            this.fboUdf2?.destroy()
            FBO(width,height,true)
        }
        // Rebuilds the mask at the new size from whatever cropTextureId currently holds.
        glowShaderProgram.setUdfTex(udfHelper.createUdf(udfBlurShaderProgram,udfMaskShaderProgram, this.fboUdf1!!, this.fboUdf2!!,cropTextureId))
    }

    override fun onDrawFrame(): Boolean {
        // A bitmap without a texture yet is loaded here, and both glow inputs that depend on it
        // are refreshed.
        if(cropTextureId == 0){
            cropBitmap?.let {
                cropTextureId = TextureReader.loadTexture(it)
                glowShaderProgram.setCrop(cropTextureId)
                glowShaderProgram.setUdfTex(udfHelper.createUdf(udfBlurShaderProgram,udfMaskShaderProgram, this.fboUdf1!!, this.fboUdf2!!,cropTextureId))
            }
        }
        // Pass 1: the path goes into the half-size fbo1.
        this.fbo1!!.bind()
        pathShaderProgram.onDrawShader()
        this.fbo1!!.unbind()


        // Each later pass samples the texture the previous pass just filled, so this order must
        // hold.
        this.fbo2!!.bind()
        hBlurShaderProgram.setUTexId(this.fbo1!!.textureId)
        hBlurShaderProgram.onDrawShader()
        this.fbo2!!.unbind()


        this.fbo3!!.bind()
        vBlurShaderProgram.setUTexId(this.fbo2!!.textureId)
        vBlurShaderProgram.onDrawShader()
        this.fbo3!!.unbind()

        // With fbo3 unbound, the glow pass draws to the framebuffer bound before the chain began.
        glowShaderProgram.setPreTex(this.fbo3!!.textureId)
        glowShaderProgram.onDrawShader()
        return true
    }
}
