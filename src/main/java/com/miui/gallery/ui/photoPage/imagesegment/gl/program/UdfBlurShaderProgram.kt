/*
 * Shader with a vec2 size, a float distance and a sampler, all set from outside through setters,
 * since onPrepareDraw sets nothing. PhotoImageRenderer only hands it to UdfHelper.createUdf,
 * together with the mask program and two full-size targets.
 */
package com.miui.gallery.ui.photoPage.imagesegment.gl.program

import com.miui.gallery.R
import miuix.mgl.frame.annotation.AnnoShaderConfig
import miuix.mgl.frame.annotation.AnnoUniformFloat
import miuix.mgl.frame.annotation.AnnoUniformFloatArray
import miuix.mgl.frame.annotation.AnnoUniformInt
import miuix.mgl.frame.mishader.AbsDefaultMiShaderProgram

@AnnoShaderConfig(
    vertexShader = R.raw.udf_blur_vertex,
    fragmentShader = R.raw.udf_blur_frag
)
class UdfBlurShaderProgram: AbsDefaultMiShaderProgram<PhotoImageRenderer>() {

    @AnnoUniformFloatArray(
        type = "vec2"
    )
    val uSize = "uSize"
    @AnnoUniformFloat(
        type = "float"
    )
    val uDist = "uDist"
    @AnnoUniformInt(
        type = "sampler2D"
    )
    val uTex = "uTex"

    /**
     * Takes the texture id to sample.
     */
    fun setTexId(textureId:Int){
        this.updateUniformValue(uTex, textureId)
    }


    fun setDist(dist:Float){
        this.updateUniformValue(uDist, dist)
    }


    fun setSize(size:FloatArray){
        this.updateUniformValue(uSize, size)
    }

    override fun onPrepareDraw() {
    }
}
