/*
 * First chained pass after the path: PhotoImageRenderer points uTex at the half-size fbo1 texture
 * and draws into quarter-size fbo2; onPrepareDraw sets nothing, so uTex changes only through
 * setUTexId.
 */
package com.miui.gallery.ui.photoPage.imagesegment.gl.program

import com.miui.gallery.R
import miuix.mgl.frame.annotation.AnnoShaderConfig
import miuix.mgl.frame.annotation.AnnoUniformInt
import miuix.mgl.frame.mishader.AbsDefaultMiShaderProgram

@AnnoShaderConfig(
    vertexShader = R.raw.hblur_vertex,
    fragmentShader = R.raw.hblur_frag,
    needClear = true
)
class HBlurShaderProgram: AbsDefaultMiShaderProgram<PhotoImageRenderer>(){

    @AnnoUniformInt(
        type = "sampler2D"
    )
    private val uTex = "uTex"

    fun setUTexId(textureId:Int){
        updateUniformValue(uTex,textureId)
    }
    override fun onPrepareDraw() {

    }

}
