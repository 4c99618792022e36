/*
 * Returns mode 1 when type is 0 or type/100 is 1, 2, 4 or 6 (412 gives 4, so 1), otherwise 0.
 */
package com.miui.gallery.ui.photoPage.hdr

object WaterMaskUtils {

    @JvmStatic
    fun getWaterMaskMode(type:Int): Int {
        if (type == 0){
            return 1
        }
        val temp=type/100
        if (temp==1
            ||temp==2
            ||temp==4
            ||temp==6){
            return 1
        }
        return 0
    }
}
