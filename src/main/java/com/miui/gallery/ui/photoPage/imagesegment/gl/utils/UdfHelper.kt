/*
 * Builds a blurred copy of a mask texture on the GPU. The mask is drawn into fboUdf2 with the mask
 * shader, then blurred by passes that alternate between two FBOs owned by the caller. The texture
 * id of the FBO that holds the last pass is returned.
 */
package com.miui.gallery.ui.photoPage.imagesegment.gl.utils

import com.miui.gallery.ui.photoPage.imagesegment.gl.program.UdfBlurShaderProgram
import com.miui.gallery.ui.photoPage.imagesegment.gl.program.UdfMaskShaderProgram
import miuix.mgl.frame.variousbuffer.FBO

class UdfHelper {
    /**
     * The returned id is fboUdf2's own texture, so any later draw into fboUdf2 overwrites the
     * result. Both FBOs are left unbound on return.
     */
    fun createUdf(
        udfBlurShaderProgram: UdfBlurShaderProgram,
        udfMaskShaderProgram: UdfMaskShaderProgram,
        fboUdf1: FBO,
        fboUdf2: FBO,
        maskId: Int
    ): Int {
        // Both targets are unbound first, so the mask draw does not start with either FBO still
        // bound from earlier work.
        fboUdf1.unbind()
        fboUdf2.unbind()

        fboUdf2.bind()
        udfMaskShaderProgram.setTexture(maskId)
        udfMaskShaderProgram.onDrawShader()
        fboUdf2.unbind()

        // blur the mask texture, ping-ponging between the two FBOs
        for (i in 0..79) {
            // Even passes read fboUdf2 and write fboUdf1, and odd passes do the reverse. There are
            // 80 passes and the last one (i = 79) is odd, so the final blur lands in fboUdf2, the
            // texture that gets returned.
            if (i % 2 == 0) {
                fboUdf1.bind()
                udfBlurShaderProgram.setTexId(fboUdf2.textureId)
                udfBlurShaderProgram.setDist(0.01f)
                // The size uniform is the source FBO's size divided by 1.5. For example, a
                // 1080×1920 source gives 720×1280.
                udfBlurShaderProgram.setSize(
                    floatArrayOf(
                        fboUdf2.width / 1.5f, fboUdf2.height / 1.5f
                    )
                )
                udfBlurShaderProgram.onDrawShader()
            } else {
                fboUdf2.fastBind()
                udfBlurShaderProgram.setTexId(fboUdf1.textureId)
                udfBlurShaderProgram.setDist(0.01f)
                udfBlurShaderProgram.setSize(
                    floatArrayOf(
                        fboUdf1.width / 1.5f, fboUdf1.height / 1.5f
                    )
                )
                udfBlurShaderProgram.onDrawShader()
            }
        }
        fboUdf2.unbind()
        fboUdf1.unbind()

        return fboUdf2.textureId
    }
}
