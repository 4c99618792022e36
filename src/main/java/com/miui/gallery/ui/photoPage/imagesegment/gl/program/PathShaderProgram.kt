/*
 * Draws the selection path as triangles from an interleaved vertex buffer built by
 * PathConvertUtils.convertPath, using max blending so overlapping parts keep the brighter
 * component. setPointBean converts a PointBean into vertices and keeps it so
 * onCreateVertexDataItem can rebuild the same buffer, with pathInfo passed along each time. On
 * each prepare, onPrepareDraw advances renderer.uProgress through pathInfo, writes it back to the
 * renderer, and sets the line length and alphas.
 */
package com.miui.gallery.ui.photoPage.imagesegment.gl.program

import android.opengl.GLES20.GL_TRIANGLES
import android.opengl.GLES30.GL_MAX
import com.miui.gallery.R
import com.miui.gallery.ui.photoPage.imagesegment.gl.bean.PathInfo
import com.miui.gallery.ui.photoPage.imagesegment.gl.bean.PointBean
import com.miui.gallery.ui.photoPage.imagesegment.gl.utils.PathConvertUtils
import javax.microedition.khronos.opengles.GL10
import kotlin.math.pow
import miuix.mgl.frame.annotation.AnnoAttribFloatArray
import miuix.mgl.frame.annotation.AnnoShaderConfig
import miuix.mgl.frame.annotation.AnnoUniformFloat
import miuix.mgl.frame.annotation.AnnoUniformInt
import miuix.mgl.frame.data.VertexDataItem
import miuix.mgl.frame.mishader.AbsDefaultMiShaderProgram
import miuix.mgl.frame.shaderutils.GLESAdapter

@AnnoShaderConfig(
    vertexShader = R.raw.path_vertex,
    fragmentShader = R.raw.path_frag,
    needBlend = true,
    blendFunc = GL_MAX,
    useDefaultAttrib = false,
    drawMode = GL_TRIANGLES,
    needClear = true
)
class PathShaderProgram: AbsDefaultMiShaderProgram<PhotoImageRenderer>() {
    /**
     * Interleaved layout per vertex: three position floats, then two mapped floats at offset 3.
     */
    @field:AnnoAttribFloatArray(
        type = "vec3", componentCount = 3, componentOffset = 0
    )
    private val position = "position"

    @field:AnnoAttribFloatArray(
        type = "vec2", componentCount = 2, componentOffset = 3
    )
    private val mappedPosition = "mappedposition"

    @field:AnnoUniformFloat(
        type = "float"
    )
    private val progress = "uProgress"

    @field:AnnoUniformFloat(
        type = "float"
    )
    private val lineAlpha = "uLineAlpha"

    @field:AnnoUniformFloat(
        type = "float"
    )
    private val regionAlpha = "uRegionAlpha"

    @field:AnnoUniformFloat(
        value = 4.0f,
        type = "float"
    )
    private val highLightWidth = "uHighlightWidth"

    @field:AnnoUniformFloat(
        value = 0.3f,
        type = "float"
    )
    private val lineLength = "uLineLength"

    @field:AnnoUniformInt(
        textureSrcId = R.drawable.wand4,
        type = "sampler2D"
    )
    private val wandTexture = "uWandTex"

    @field:AnnoUniformInt(
        textureSrcId = R.drawable.glow3,
        type = "sampler2D"
    )
    private val glowTexture = "uGlowTex"


    /**
     * Stays null until setPointBean; while null, onCreateVertexDataItem falls back to the base
     * class default.
     */
    @JvmField
    var pointBean:PointBean? = null

    fun setPointBean(pointBean: PointBean){
        this.pointBean = pointBean
        val fs = PathConvertUtils.convertPath(pointBean,pathInfo)
        updateVertexDataItem(fs,null)
    }


    /**
     * Passed to convertPath with the points, then read here for path length and loop time.
     */
    val pathInfo = PathInfo()

    override fun onPrepareDraw() {
        // NaN would otherwise persist forever, since floor, % and / on NaN all give NaN.
        if(renderer.uProgress.isNaN()){
            renderer.uProgress = 0f
        }
        updateProgress()
        // getPathLength is proportional to resolution[0], so the widths cancel: the value is
        // 734.238 × pathInfo.width / (maxLength × 1600), the same at any resolution.
        updateUniformValue(
            lineLength,
            734.238 / pathInfo.getPathLength(this.resolution[0]) * (this.resolution[0] / 800) / 2
        )
        updateUniformValue(progress,renderer.uProgress)
        updateUniformValue(lineAlpha,renderer.progressAnim)
        // Region alpha is fixed at full, unlike the line alpha.
        updateUniformValue(regionAlpha,1.0)
        // With default cull settings, back faces are dropped, so only triangles wound
        // counter-clockwise on screen are drawn.
        GLESAdapter.glEnable(GL10.GL_CULL_FACE)
    }

    fun updateProgress(){
        // Speed factor eases from 4 at progressAnim 0 to 1 at 1; at 0.5 it is 4 − 3·0.0625 =
        // 3.8125.
        val f = 4 - 3f * (renderer.progressAnim.toDouble().pow(4.0).toFloat())
        // Time since lastDrawTime, scaled by f, is folded into the wrapped fraction at the current
        // width.
        renderer.uProgress = pathInfo.convertProgress(renderer.uProgress,f * (System.currentTimeMillis() - lastDrawTime),this.resolution[0])
    }

    override fun onCreateVertexDataItem(): VertexDataItem<FloatArray> {
        val localPoint = this.pointBean ?: return super.onCreateVertexDataItem()
        val fs = PathConvertUtils.convertPath(localPoint,pathInfo)
        return VertexDataItem<FloatArray>(fs,null)
    }
}
