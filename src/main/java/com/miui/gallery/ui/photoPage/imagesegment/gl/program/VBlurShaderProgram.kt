/*
 * Second chained pass: PhotoImageRenderer points uTex at fbo2's texture and draws into
 * quarter-size fbo3, whose texture becomes the glow pass's uPreTex.
 */
package com.miui.gallery.ui.photoPage.imagesegment.gl.program

import com.miui.gallery.R
import miuix.mgl.frame.annotation.AnnoShaderConfig
import miuix.mgl.frame.annotation.AnnoUniformInt
import miuix.mgl.frame.mishader.AbsDefaultMiShaderProgram

@AnnoShaderConfig(
    vertexShader = R.raw.vblur_vertex,
    fragmentShader = R.raw.vblur_frag,
    needClear = true
)
class VBlurShaderProgram: AbsDefaultMiShaderProgram<PhotoImageRenderer>() {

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
