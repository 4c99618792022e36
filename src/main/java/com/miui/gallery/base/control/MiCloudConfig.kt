/*
 * Scans the configs in order and returns the first sceneConfig whose sceneId matches, otherwise
 * "".
 */
package com.miui.gallery.base.control

fun ConfigsBean.getConfig(scene : Int): String{
    configs.forEach {
        if (it.sceneId == scene){
            return it.sceneConfig
        }
    }
    return ""
}
