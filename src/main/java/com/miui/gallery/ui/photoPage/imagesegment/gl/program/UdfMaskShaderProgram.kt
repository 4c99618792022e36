/*
 * One-sampler pass whose texture comes only from setTexture; PhotoImageRenderer passes it to
 * UdfHelper.createUdf with UdfBlurShaderProgram, and it sets nothing per frame.
 */
package com.miui.gallery.ui.photoPage.imagesegment.gl.program

import com.miui.gallery.R
import miuix.mgl.frame.annotation.AnnoShaderConfig
import miuix.mgl.frame.annotation.AnnoUniformInt
import miuix.mgl.frame.mishader.AbsDefaultMiShaderProgram

@AnnoShaderConfig(
    vertexShader = R.raw.udf_mask_vertex,
    fragmentShader = R.raw.udf_mask_frag
)
class UdfMaskShaderProgram: AbsDefaultMiShaderProgram<PhotoImageRenderer>(){

    @AnnoUniformInt(
        type = "sampler2D"
    )
    val uTex = "uTex"

    fun setTexture(textureId: Int){
        this.updateUniformValue(uTex,textureId)
    }

    override fun onPrepareDraw() {

    }
}
