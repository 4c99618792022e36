/*
 * Final compositing pass: draws onto whatever framebuffer is bound, blending with source alpha as
 * src·a + dst·(1−a). Three samplers have no drawable and get their ids only from
 * PhotoImageRenderer through the setters: the blurred path result, the crop bitmap, and the mask
 * returned by UdfHelper.createUdf. The other samplers load fixed drawables, and onPrepareDraw
 * derives the alpha and scan uniforms from renderer.progressAnim.
 */
package com.miui.gallery.ui.photoPage.imagesegment.gl.program

import android.opengl.GLES20
import android.opengl.GLES20.GL_FUNC_ADD
import android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA
import android.opengl.GLES20.GL_SRC_ALPHA
import com.miui.gallery.R
import javax.microedition.khronos.opengles.GL10
import kotlin.math.max
import miuix.mgl.frame.annotation.AnnoShaderConfig
import miuix.mgl.frame.annotation.AnnoUniformFloat
import miuix.mgl.frame.annotation.AnnoUniformInt
import miuix.mgl.frame.mishader.AbsDefaultMiShaderProgram

//发光效果着色器
@AnnoShaderConfig(
    vertexShader = R.raw.glow_vertex,
    fragmentShader = R.raw.glow_frag,
    dfactor = GL_ONE_MINUS_SRC_ALPHA,
    sfactor = GL_SRC_ALPHA,
    needBlend = true,
    needClear = true,
    blendFunc = GL_FUNC_ADD
)
class GlowShaderProgram: AbsDefaultMiShaderProgram<PhotoImageRenderer>() {

    /**
     * Each string is the GLSL uniform name passed to updateUniformValue; the annotation gives its
     * type and a value.
     */
    @AnnoUniformFloat(value = 0.0f, type = "float")
    private val uGlowStart = "uGlowStart"

    @AnnoUniformFloat(value = 0.4f, type = "float")
    private val uGlowWidth = "uGlowWidth"

    @AnnoUniformFloat(value = 0.0f, type = "float")
    private val uGlowAlpha = "uGlowAlpha"

    @AnnoUniformFloat(value = (1.4f), type = "float")
    private val uParticalSmallAlpha = "uParticalSmallAlpha"

    /**
     * onPrepareDraw replaces this 0.8 with progressAnim whenever it runs.
     */
    @AnnoUniformFloat(value = 0.8f, type = "float")
    private val uAlpha = "uAlpha" // 原图透明度

    @AnnoUniformFloat(value = 0.2f, type = "float")
    private val uDark = "uDark" // 原图变暗程度

    @AnnoUniformFloat(value = 1f, type = "float")
    private val uReveal = "uReveal" // 原图（路径内区域）显示程度

    @AnnoUniformFloat(value = 0.0f, type = "float")
    private val uScanProgress = "uScanProgress"  // 扫描动画进度

    @AnnoUniformFloat(value = 0.35f, type = "float")
    private val uScanLuminance = "uScanLuminance"

    /**
     * Mirrored repeat reflects coordinates outside 0..1 instead of tiling them; the min filter
     * samples between mipmap levels.
     */
    @AnnoUniformInt(
        textureSrcId = R.drawable.perlin,
        type = "sampler2D",
        sGlLinear = GLES20.GL_MIRRORED_REPEAT,
        tGLLinear = GLES20.GL_MIRRORED_REPEAT,
        minGLLinear = GL10.GL_LINEAR_MIPMAP_LINEAR,
        magGLLinear = GL10.GL_LINEAR
    )
    private val uPerlinTex = "uPerlinTex"

    /**
     * Plain repeat tiles the particle image for coordinates beyond 0..1.
     */
    @AnnoUniformInt(
        textureSrcId = R.drawable.particle2,
        type = "sampler2D",
        sGlLinear = GL10.GL_REPEAT,
        tGLLinear = GL10.GL_REPEAT,
        minGLLinear = GL10.GL_LINEAR_MIPMAP_LINEAR,
        magGLLinear = GL10.GL_LINEAR
    )
    private val uParticleTex = "uParticleTex"

    @AnnoUniformInt(
        textureSrcId = R.drawable.particle_small,
        type = "sampler2D",
        sGlLinear = GL10.GL_REPEAT,
        tGLLinear = GL10.GL_REPEAT,
        minGLLinear = GL10.GL_LINEAR_MIPMAP_LINEAR,
        magGLLinear = GL10.GL_LINEAR
    )
    private val uParticleSmallTex = "uParticleSmallTex"

    /**
     * Set each frame to fbo3's texture, the output of the pass chain before this one.
     */
    @AnnoUniformInt(
        type = "sampler2D"
    )
    private val uPreTex = "uPreTex"

    @AnnoUniformInt(
        type = "sampler2D"
    )
    private val uUdfTex = "uUdfTex"

    @AnnoUniformInt(
        type = "sampler2D"
    )
    private val uCropTex = "uCropTex"

    public fun setPreTex(texture:Int){
        updateUniformValue(uPreTex,texture)
    }

    /**
     * PhotoImageRenderer calls this whenever it loads the crop bitmap's texture.
     */
    public fun setCrop(texture:Int) {
        updateUniformValue(uCropTex,texture)
    }

    /**
     * Receives the texture id returned by UdfHelper.createUdf for the crop texture.
     */
    public fun setUdfTex(texture: Int){
        updateUniformValue(uUdfTex,texture)
    }

    override fun onPrepareDraw() {
        updateUniformValue(uAlpha,renderer.progressAnim)
        // Glow alpha follows progressAnim as well, so both fade in together.
        updateUniformValue(uGlowAlpha,1.0*renderer.progressAnim)
        // Scan runs the other way: progressAnim 0 gives 1.0, 0.5 gives 0.2, and from 0.625 upward
        // the clamp holds it at 0.
        updateUniformValue(uScanProgress,max(1.6f * (1.0f - renderer.progressAnim) - 0.6f,0.0f))
    }
}
